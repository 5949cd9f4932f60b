/*
 * Parameters for an online-licensing login by e-mail address and e-mail verification code.
 */
package com.mirozo.console.cbb.license.model;

import lombok.Data;

/**
 * <p>
 * 在线授权邮箱验证码登录参数
 * </p>
 */
@Data
public class OnlineLoginEmailParams {
    /** 邮箱 */
    private String email;
    /** 验证码 */
    private String code;
}
