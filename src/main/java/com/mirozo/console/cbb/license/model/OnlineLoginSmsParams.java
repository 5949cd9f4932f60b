/*
 * Parameters for an online-licensing login by phone number and SMS verification code.
 */
package com.mirozo.console.cbb.license.model;

import lombok.Data;

/**
 * <p>
 * 在线授权短信验证码登录参数
 * </p>
 */
@Data
public class OnlineLoginSmsParams {
    /** 手机号 */
    private String phone;
    /** 验证码 */
    private String code;
}
