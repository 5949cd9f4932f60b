/*
 * One existing authorisation record shown in the online authorisation result table.
 */
package com.mirozo.console.cbb.license.online;

import lombok.Data;

/**
 * BBS 已有授权记录
 */
@Data
public class BBSAuthDataRecord {
    private String macAddress;
    private String dbVer;
    private String createTime;
    private String remainingDays;
}
