/*
 * Request sent to the online-licensing service to release a device (MAC address).
 */
package com.mirozo.console.cbb.license.online;

import lombok.Data;

/**
 * BBS 失效设备参数
 */
@Data
public class BBSInvalidateDeviceParams {
    private String macAddress;
    private String token;
    private String timestamp;
}
