/*
 * Parameters for releasing a device (MAC address) from the online-licensing service.
 */
package com.mirozo.console.cbb.license.model;

import lombok.Data;

/**
 * <p>
 * 在线授权失效设备参数
 * </p>
 */
@Data
public class OnlineInvalidateMacParams {
    /** MAC地址 */
    private String macAddress;
    /** 登录授权服务器的token */
    private String token;
}
