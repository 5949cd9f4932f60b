/*
 * Carries the environment details confirmed for online authorization; both address lists start
 * empty rather than null, so a new instance's default getters need no null check.
 */
package com.mirozo.console.cbb.license.model;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *  在线授权的确认内容
 * </p>
 */
@Data
public class OnlineAuthConfirmInfo {
    /** 操作系统 */
    private String userOperatingSystem;
    /** 数据库版本 */
    private String dbVersion;
    /** 数据库模式 */
    private String dbMode;
    /** LAC版本 */
    private String licenseVersion;
    /** IP地址列表 */
    private List<String> ipList = new ArrayList<>();
    /** MAC地址列表 */
    private List<String> macAddressList = new ArrayList<>();

    /**
     * 获取列表第一个macAddress
     *
     * @return 第一个macAddress，列表为空时返回空串
     */
    public String getDefaultMacAddress() {
        // With [a, b] this returns a; an empty list gives an empty string.
        return macAddressList.size() > 0 ? macAddressList.get(0) : "";
    }

    /**
     * 获取列表第一个ip
     *
     * @return 第一个ip，列表为空时返回空串
     */
    public String getDefaultIp() {
        // Same rule as the MAC getter, applied to ipList.
        return ipList.size() > 0 ? ipList.get(0) : "";
    }
}
