/*
 * Parameters for reading an instance's license: its data directory, whether it is started, and
 * the database login used when it is.
 */
package com.mirozo.console.cbb.license.model;

import lombok.Data;

/**
 * <p>
 * 获取本地授权信息参数
 * </p>
 */
@Data
public class LocalGetLicenseInfoParams {
    /** kes数据路径 */
    private String dataDir;
    /** 实例是否已启动 */
    private boolean started;
    /** 数据库用户名 */
    private String username;
    /** 数据库密码 */
    private String password;
}
