/*
 * Parameters for an online-licensing login by username and password.
 */
package com.mirozo.console.cbb.license.model;

import lombok.Data;

/**
 * <p>
 * 在线授权账号密码登录参数
 * </p>
 */
@Data
public class OnlineLoginPasswordParams {
    /** 用户名 */
    private String username;
    /** 密码 */
    private String password;
}
