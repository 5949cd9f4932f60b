package com.mirozo.console.cbb.license.model;

import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;
import lombok.Data;

/**
 * <p>
 * KES在线认证参数
 * </p>
 */
@Data
public class OnlineAuthParams {
    /** in 登录授权服务器鉴权用户的AccesKey。 */
    private String token;
    /** in 授权类型 */
    private LicenseEditionEnum licenseType;
    /** in MAC地址 */
    private String macAddress;
    /** in 当前系统的IP */
    private String userIp;
    /** in 当前系统的操作系统类型 */
    private String userOs;
    /** in 产品版本号 */
    private String dbVer;
    /** in 兼容模式 */
    private String compatibilityMode;
    /** in LAC版本标识 */
    private String lacVersion;
    /** kes数据路径 */
    private String dataDir;
}
