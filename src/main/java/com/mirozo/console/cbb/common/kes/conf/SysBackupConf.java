/*
 * Holds one backup configuration for a database deployment as mutable fields with defaults: where
 * backups go, which host and database to back up, how often full, differential and incremental
 * runs fire and at what hour, retention, disk-space thresholds, compression and object-storage
 * credentials. Enum-backed settings are stored as their string values rather than the enum
 * constants. Fields not set by a caller keep the defaults shown.
 */
package com.mirozo.console.cbb.common.kes.conf;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.enums.BackupCompressTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupIncrTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupRepoTypeEnum;
import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over these fields; boolean
 * fields get is-prefixed getters, such as isStartFast.
 */
@Data
public class SysBackupConf extends ConfFile {
    /**
     * 数据库备份目录类型
     * @see BackupDbStyleEnum
     */
    private String targetDbStyle = BackupDbStyleEnum.CLUSTER.getValue();
    /**
     * 一个备份库ip
     */
    private String oneDbIp;
    /**
     * 备份仓库ip
     */
    private String repoIp;
    /**
     * 备份仓库路径
     */
    private String repoPath;
    /**
     * 操作系统用户名
     */
    private String osUserName;
    /**
     * 单机habase数据目录
     */
    private String singleDataDir;
    /**
     * 单机habase安装目录
     */
    private String singleBinDir;
    /**
     * 单机habase数据库用户
     */
    private String singleDbUser = DefaultValue.DEFAULT_SYSTEM_USER;
    /**
     * 单机habase管理端口
     */
    private String singleDbPort = DefaultValue.DEFAULT_DB_PORT;
    /**
     * 执行全量备份的定时任务
     */
    private int crondFullDays = SysrmanDefaultValue._CROND_FULL_DAYS;
    /**
     * 执行差异备份的定时任务
     */
    private int crondDiffDays = SysrmanDefaultValue._CROND_DIFF_DAYS;
    /**
     * 执行增量备份的定时任务
     */
    private int crondIncrDays = SysrmanDefaultValue._CROND_INCR_DAYS;
    /**
     * 执行全量备份的定时任务 自定义时间
     */
    private int crondFullHour = SysrmanDefaultValue._CROND_FULL_HOUR;
    /**
     * 执行差异备份的定时任务 自定义时间
     */
    private int crondDiffHour = SysrmanDefaultValue._CROND_DIFF_HOUR;
    /**
     * 执行增量备份的定时任务 自定义时间
     */
    private int crondIncrHour = SysrmanDefaultValue._CROND_INCR_HOUR;


    /**
     * 备份的stanza名称
     */
    private String stanzaName = "kingbase";
    /**
     * The default is 5. The field has no range check, so zero or negative values pass unchanged to
     * whatever reads it.
     */
    private int repoRetentionFullCount = SysrmanDefaultValue._REPO_RETENTION_FULL_COUNT;

    /**
     * 备份仓库类型
     * @see BackupRepoTypeEnum
     */
    private String repoType = BackupRepoTypeEnum.POSIX.getValue();
    /**
     * 是否快速启动
     */
    private boolean startFast = true;
    /**
     * 归档日志统计信息
     */
    private boolean archiveStatistics = false;
    /**
     * 检测仓库磁盘空间阈值，单位MB，默认16G
     */
    private int repoDiskCheckWarn = SysrmanDefaultValue._REPO_DISK_CHECK_WARN;
    /**
     * 检测仓库磁盘空间阈值，单位MB，默认1G
     */
    private int repoDiskCheckError = SysrmanDefaultValue._REPO_DISK_CHECK_ERROR;
    /**
     * 是否将备份文件打包，减少文件数目
     */
    private boolean repoBundle = false;
    /**
     * 打包大小阈值
     */
    private int repoBundleCount = 4;
    /**
     * 最小可用预留空间，单位MB，默认1G
     */
    private int nonArchivedSpace = SysrmanDefaultValue._NON_ARCHIVED_SPACE;
    /**
     * 备份工作IO流量限制
     */
    private int bandWidth = SysrmanDefaultValue._BAND_WIDTH;
    /**
     * 备份压缩模式
     * @see BackupCompressTypeEnum
     */
    private String compressType = BackupCompressTypeEnum.NONE.getValue();
    /**
     * 是否开启断点续备
     */
    private boolean continueIncr = false;
    /**
     * 指定增量备份工作类型
     * @see BackupIncrTypeEnum
     */
    private String incrType = BackupIncrTypeEnum.FILE.getValue();
    /**
     * s3
     */
    private String repoS3Bucket;
    /**
     * Like repoS3Bucket, these S3 fields have no default and stay null until set.
     */
    private String repoS3Endpoint;
    private String repoS3Region;
    private String repoS3Key;
    private String repoS3KeySecret;

    /**
     * Defaults to true; as a boolean its generated getter is isUseScmd.
     */
    private boolean useScmd = true;

    /**
     * These are absolute paths, so a host whose tools live elsewhere must override them.
     */
    private String osIpCmd = "/sbin/ip";
    private String osRmCmd = "/bin/rm";
    private String osSedCmd = "/bin/sed";
    private String osGrepCmd = "/bin/grep";
    private String osBase64Cmd = "/bin/base64";

}
