/*
 * Holds every setting for creating a backup as one mutable bean that pages fill in before it is
 * handed to later steps. buildDefaultParams seeds a fresh instance with local storage, a
 * single-instance target, the running OS user, schedule intervals and tool commands, leaving IDs,
 * directories, ports and S3 settings blank for the caller. getRepoIpsStr turns the backup host
 * list into one comma-joined string.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.enums.BackupCompressTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupIncrTypeEnum;
import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates accessors for every field; for the boolean field isScheduled it strips the
 * prefix, so the setter is setScheduled and the getter isScheduled, which is why the builder calls
 * setScheduled.
 */
@Data
public class CreateBackupParams {
    //--------------基准信息(流程本身或非用户选择或非下个流程使用的信息)-----------
    // oid或id
    private String ownerId;
    // 实例数据目录
    private String instanceDataDir;
    // 目标数据库架构类型
    private BackupDbStyleEnum targetDbStyle;
    // stanza名称
    private String stanzaName;
    // 自动创建定时任务
    private boolean isScheduled;
    // 立即进行全量备份
    private boolean doFullBackup;
    // ----------------- 公共属性 --------------
    // 存储类型
    private StoreTypeEnum storeType;
    // 主机IP
    private String dbIp;
    // 连接模式
    private ConnectTypeEnum connectType;
    // 备份主机列表
    private List<RepoNode> repoNodes = new ArrayList<>();
    // 服务器安装目录
    private String serverInstallDir;

    // 数据存储路径
    private String repoPath;
    // 操作系统用户名
    private String osUserName;

    /**
     * The three string fields here and singleDbPort start as empty strings from
     * buildDefaultParams, not null, so callers get a blank value until a page fills them.
     */
    private String singleDataDir;
    // 数据库安装目录
    private String singleBinDir;
    // 数据库启动参数ksql用户名称
    private String singleDbUser;
    // 数据库端口
    private String singleDbPort;


    // ----------------- 远程发送备份 ---
    // s3信息
    private String repoS3Bucket;
    /**
     * The S3 fields get no default in buildDefaultParams and stay null unless set.
     */
    private String repoS3Endpoint;
    private String repoS3Region;
    private String repoS3Key;
    private String repoS3KeySecret;


    //----------------备份选项提示的属性-------------
    // ----------------- 备份前检查 --------------
    // 备份磁盘告警比例
    private int repoDiskCheckWarn;
    // 备份磁盘错误比例
    private int repoDiskCheckError;
    // 全量备份保留个数max_full_backups
    private int repoRetentionFullCount;
    // 需要快速检查点
    private boolean startFast;

    // ----------------- 备份选项 --------------

    // 归档统计
    private boolean archiveStatistics;
    // 非归档文件预留空间
    private int nonArchivedSpace;
    // 限制带宽
    private int bandWidth;
    // 连续增量备份
    private boolean continueIncr;
    // 压缩类型
    private BackupCompressTypeEnum compressType;
    // 首次增量备份类型
    private BackupIncrTypeEnum incrType;

    // ----------------- 任务属性 --------
    private int crondFullDays;
    /**
     * Default day and hour values for all six schedule fields come from SysrmanDefaultValue in
     * buildDefaultParams; a plain new instance leaves them at 0.
     */
    private int crondDiffDays;
    private int crondIncrDays;
    private int crondFullHour;
    private int crondDiffHour;
    private int crondIncrHour;
    // ----------------- 操作系统命令 --------
    private String osIpCmd;
    /**
     * Together with osIpCmd, these hold the system commands the backup flow uses, each defaulted
     * from SysrmanDefaultValue.
     */
    private String osRmCmd;
    private String osSedCmd;
    private String osGrepCmd;
    private String osBase64Cmd;
    // -------------tablespace/global/base 目录打包备份------------
    private boolean repoBundle = false;
    /**
     * buildDefaultParams never sets repoBundle or repoBundleCount, so any instance, built or
     * defaulted, starts with bundling off and a count of 4 from these initializers.
     */
    private int repoBundleCount = 4;

    /**
     * Maps each backup host node to its host via RemoteNode::getHost, so RepoNode must be a
     * RemoteNode type; hosts "a" and "b" give "a,b", and an empty list gives an empty string.
     */
    public String getRepoIpsStr() {
        return repoNodes.stream().map(RemoteNode::getHost).collect(Collectors.joining(","));
    }

    // 参数构建：默认值
    public static CreateBackupParams buildDefaultParams() {
        // Read once so the default repo path and osUserName both come from the same JVM user and
        // stay consistent.
        String osUser = System.getProperty("user.name");
        // The new instance already has an empty repoNodes list and the bundle defaults from the
        // field initializers; the setters below cover the rest.
        CreateBackupParams backupParams = new CreateBackupParams();
        // ------ 备份配置页面创建 ---------
        // 存储类型
        backupParams.setStoreType(StoreTypeEnum.LOCAL);
        // 目标架构类型
        backupParams.setTargetDbStyle(BackupDbStyleEnum.SINGLE);
        // 立即执行全量备份
        backupParams.setDoFullBackup(true);
        // 数据库ip
        backupParams.setDbIp("");
        // 全量备份存储路径
        backupParams.setRepoPath(SysrmanDefaultValue.getDefaultRepoDir(osUser));
        // 操作系统用户名
        backupParams.setOsUserName(osUser);
        // 单机数据目录
        backupParams.setSingleDataDir("");
        // 单机二进制文件目录
        backupParams.setSingleBinDir("");
        // 用户名
        backupParams.setSingleDbUser(DefaultValue.DEFAULT_SYSTEM_USER);
        // 数据库端口
        backupParams.setSingleDbPort("");

        // ------ 定时任务页面的创建在---------
        // 全量备份的间隔天数
        backupParams.setCrondFullDays(SysrmanDefaultValue._CROND_FULL_DAYS);
        // 差异备份的间隔天数
        backupParams.setCrondDiffDays(SysrmanDefaultValue._CROND_DIFF_DAYS);
        // 增量备份的间隔天数
        backupParams.setCrondIncrDays(SysrmanDefaultValue._CROND_INCR_DAYS);
        // 全量备份的间隔小时数
        backupParams.setCrondFullHour(SysrmanDefaultValue._CROND_FULL_HOUR);
        // 差异备份的间隔小时数
        backupParams.setCrondDiffHour(SysrmanDefaultValue._CROND_DIFF_HOUR);
        // 增量备份的间隔小时数
        backupParams.setCrondIncrHour(SysrmanDefaultValue._CROND_INCR_HOUR);

        // 全量备份的保留个数max_full_backups
        backupParams.setRepoRetentionFullCount(SysrmanDefaultValue._REPO_RETENTION_FULL_COUNT);
        // 检查点
        backupParams.setStartFast(true);
        // 创建定时任务
        backupParams.setScheduled(true);


        // ------ 备份选项的页面创建在---------
        // 归档统计
        backupParams.setArchiveStatistics(false);
        // 备份磁盘告警比例
        backupParams.setRepoDiskCheckWarn(SysrmanDefaultValue._REPO_DISK_CHECK_WARN);
        // 备份磁盘错误比例
        backupParams.setRepoDiskCheckError(SysrmanDefaultValue._REPO_DISK_CHECK_ERROR);
        // 非归档文件预留空间
        backupParams.setNonArchivedSpace(SysrmanDefaultValue._NON_ARCHIVED_SPACE);
        // 限制带宽
        backupParams.setBandWidth(SysrmanDefaultValue._BAND_WIDTH);
        // 压缩类型
        backupParams.setCompressType(BackupCompressTypeEnum.NONE);
        //连续增量备份
        backupParams.setContinueIncr(false);
        //首次增量备份类型
        backupParams.setIncrType(BackupIncrTypeEnum.FILE);

        // 连接模式
        backupParams.setConnectType(ConnectTypeEnum.SECURECMDD);
        // ip命令
        backupParams.setOsIpCmd(SysrmanDefaultValue._OS_IP_CMD);
        // 删除命令
        backupParams.setOsRmCmd(SysrmanDefaultValue._OS_RM_CMD);
        // sed命令
        backupParams.setOsSedCmd(SysrmanDefaultValue._OS_SED_CMD);
        // grep命令
        backupParams.setOsGrepCmd(SysrmanDefaultValue._OS_GREP_CMD);
        // base64命令
        backupParams.setOsBase64Cmd(SysrmanDefaultValue._OS_BASE64_CMD);

        // Fields not set above, such as ownerId, instanceDataDir, stanzaName, serverInstallDir and
        // the S3 values, are still null here and must be supplied by the caller.
        return backupParams;
    }
}
