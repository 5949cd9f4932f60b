/*
 * Online authorisation request sent to the online-licensing service, all values as strings.
 */
package com.mirozo.console.cbb.license.online;

import lombok.Data;

/**
 * BBS 在线授权参数
 */
@Data
public class BBSAuthParams {
    private String token;
    private String licenseType;
    private String macAddress;
    private String userIp;
    private String userOs;
    private String dbVer;
    private String compatibilityMode;
    private String lacVersion;
    private String timestamp;
}
