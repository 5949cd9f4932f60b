/*
 * Holds the settings for one backup configuration: where the target database and the repository
 * live, the deployment style and storage type, the schedule periods and hours, retention, tuning
 * and compression options, object-storage access fields and the paths of OS tools. It has no logic
 * of its own, and every field gets its default when the object is built. A new instance therefore
 * describes a cluster target with a POSIX repository, a full backup every 7 days, daily
 * incremental backups and no compression. Enum-backed options are stored as their string values,
 * and nothing here checks that a stored string matches an enum constant.
 */
package com.mirozo.console.cbb.sysrman.persistence;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.enums.BackupCompressTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupIncrTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupRepoTypeEnum;
import com.mirozo.console.cbb.common.persistence.PersistenceObject;
import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class BackupPersistenceObject extends PersistenceObject {
    /**
     * 守护系统id
     */
    private String ownerId;

    /**
     * 是否定时调度
     */
    private boolean isScheduled;
    /**
     * 存储类型
     */
    private String storeType;
    /**
     * 数据库部署用户实例数据目录
     */
    private String instanceDataDir;
    /**
     * 数据库部署方式
     */
    private String targetDbStyle = BackupDbStyleEnum.CLUSTER.getValue();
    /**
     * 单机数据库部署主机ip
     */
    private String oneDbIp;
    /**
     * repo所在主机ip
     */
    private String repoIp;
    /**
     * repo路径
     */
    private String repoPath;
    /**
     * 单机数据库所在服务器用户名
     */
    private String osUserName;

    /**
     * 单机数据库部署用户实例数据目录
     */
    private String singleDataDir;
    /**
     * 单机数据库bin目录
     */
    private String singleBinDir;
    /**
     * 单机数据库部署用户名
     */
    private String singleDbUser = DefaultValue.DEFAULT_SYSTEM_USER;
    /**
     * 单机数据库端口
     */
    private String singleDbPort = DefaultValue.DEFAULT_DB_PORT;

    /**
     * 全量备份调度设置每7天一次
     */
    private int crondFullDays = SysrmanDefaultValue._CROND_FULL_DAYS;

    /**
     * 差异备份：如果其值为0，那么不创建差异备份任务，默认为0
     */
    private int crondDiffDays = SysrmanDefaultValue._CROND_DIFF_DAYS;

    /**
     * 增量备份：每一天都会进行增量备份，默认为1
     */
    private int crondIncrDays = SysrmanDefaultValue._CROND_INCR_DAYS;

    /**
     * 全量备份发生执行的时间点，默认为2
     */
    private int crondFullHour = SysrmanDefaultValue._CROND_FULL_HOUR;

    /**
     * 差异备份发生执行的时间点，默认为3
     */
    private int crondDiffHour = SysrmanDefaultValue._CROND_DIFF_HOUR;

    /**
     * 增量备份发生执行的时间点，默认为4
     */
    private int crondIncrHour = SysrmanDefaultValue._CROND_INCR_HOUR;

    /**
     * 定义存储结构名称和数据库集群
     */
    private String stanzaName = "kingbase";

    /**
     * 需要保留的全量备份的个数，默认为5
     */
    private int repoRetentionFullCount = SysrmanDefaultValue._REPO_RETENTION_FULL_COUNT;

    /**
     * 备份存储的类型，默认为posix文件系统
     */
    private String repoType = BackupRepoTypeEnum.POSIX.getValue();

    /**
     * 加速备份过程选项，默认为true
     */
    private boolean startFast = true;

    /**
     * archive wal统计收集到的数据，默认为false
     */
    private boolean archiveStatistics = false;

    /**
     * repo磁盘空间提醒警告值，默认为16384
     */
    private int repoDiskCheckWarn = SysrmanDefaultValue._REPO_DISK_CHECK_WARN;
    /**
     * repo磁盘空间提醒错误值，默认为1024
     */
    private int repoDiskCheckError = SysrmanDefaultValue._REPO_DISK_CHECK_ERROR;

    /**
     * 备份持久归档的Wal时开启打包，默认为false
     */
    private boolean repoBundle = false;

    /**
     * 备份wal量上传队列的大小
     */
    private int repoBundleCount = 4;

    /**
     * 备份不同时段下wal量的最小上传队列
     */
    private int nonArchivedSpace = SysrmanDefaultValue._NON_ARCHIVED_SPACE;

    /**
     * 备份过程中每秒备份文件最大限制
     */
    private int bandWidth = SysrmanDefaultValue._BAND_WIDTH;

    /**
     * 备份存储中压缩算法类型
     */
    private String compressType = BackupCompressTypeEnum.NONE.getValue();

    /**
     * 增量备份异常恢复继续备份，默认为false
     */
    private boolean continueIncr = false;

    /**
     * 增量备份实现方式
     */
    private String incrType = BackupIncrTypeEnum.FILE.getValue();

    /**
     * 对象存储类型S3桶名称
     */
    private String repoS3Bucket;

    /**
     * 对象存储类型S3访问地址
     */
    private String repoS3Endpoint;

    /**
     * 对象存储类型S3 region
     */
    private String repoS3Region;

    /**
     * 对象存储K
     */
    private String repoS3Key;

    /**
     * 对象存储V
     */
    private String repoS3KeySecret;

    /**
     * 是否配置os命令默认配置
     */
    private boolean useScmd = true;
    /**
     * ip工具路径
     */
    private String osIpCmd = "/sbin/ip";
    /**
     * rm工具路径
     */
    private String osRmCmd = "/bin/rm";
    /**
     * sed工具路径
     */
    private String osSedCmd = "/bin/sed";
    /**
     * grep工具路径
     */
    private String osGrepCmd = "/bin/grep";
    /**
     * base64工具路径
     */
    private String osBase64Cmd = "/bin/base64";

}
