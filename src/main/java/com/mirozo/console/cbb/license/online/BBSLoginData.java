/*
 * Login answer of the online-licensing service: the token for later calls and the user name.
 */
package com.mirozo.console.cbb.license.online;

import lombok.Data;

/**
 * BBS 登录返回的数据
 */
@Data
public class BBSLoginData {
    private String token;
    private String userName;
}
