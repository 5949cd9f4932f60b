package com.mirozo.console.cbb.license.model;

import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;
import com.mirozo.console.cbb.common.kes.enums.LogLevelEnum;
import lombok.Data;

import java.util.List;

/**
 * <p>
 * LAC更新程序配置参数
 * </p>
 */
@Data
public class LacUpdateAgentConfParams {
    /** LAC服务器IP */
    private String lacHost;
    /** LAC服务器端口 */
    private String lacPort;
    /** 授权类型 */
    private LicenseEditionEnum lacType;
    /** KES数据库路径列表 */
    private List<String> dbPaths;
    /** 更新程序日志输出文件 */
    private String logFile;
    /** 更新程序日志级别 */
    private LogLevelEnum logLevel;
    /**
     * 更新程序日志服务
     */
    private String logFacility;
    /** 本机MAC地址/IP地址 */
    private String localIP;
    /** 激活文件路径 */
    private String activationFile;
    /** 授权刷新间隔 */
    private Integer lacInterval;
    /** 使用vcpu校验 */
    private boolean useVcpuLimit;
    /** 启用自动刷新 */
    private boolean enableAutoRefresh = false;
}
