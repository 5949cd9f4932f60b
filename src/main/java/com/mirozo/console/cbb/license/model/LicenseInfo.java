/*
 * Holds the license state of one instance as shown on the license page: validity, expiry, version
 * details, the LAC flag and the license items. The item list starts empty rather than null.
 */
package com.mirozo.console.cbb.license.model;

import com.mirozo.console.cbb.common.kes.model.LicenseFileInfoItem;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 授权信息
 * </p>
 */
@Data
public class LicenseInfo {
    /** 授权是否有效 */
    private boolean valid;
    /** 是否永不过期 */
    private boolean neverExpire;
    /** 过期日期 */
    private String expire;
    /** 剩余天数 */
    private String validDays;
    /** 授权版本 */
    private String version;
    /** 数据库版本 */
    private String dbVersion;
    /** 错误信息 */
    private String errorMsg;
    /** 是否LAC授权 */
    private boolean lac;
    /** 授权项 */
    private List<LicenseFileInfoItem> items = new ArrayList<>();
}
