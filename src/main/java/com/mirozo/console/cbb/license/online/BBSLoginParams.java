/*
 * Login request sent to the online-licensing service. loginMethod "account" uses username and
 * password; "checkCode" uses a verification code with a phone number or an e-mail address.
 */
package com.mirozo.console.cbb.license.online;

import lombok.Data;

/**
 * BBS 登录参数
 */
@Data
public class BBSLoginParams {
    private String username;
    private String password;
    private String loginMethod;
    private String phoneNumber;
    private String email;
    private String code;
}
