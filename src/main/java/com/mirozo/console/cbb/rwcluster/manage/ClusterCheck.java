/*
 * Declares host checks that each return one CheckItem. They cover reaching a ClusterNode over SSH
 * and scmdd, and conflicts with an existing port, process, directory or database. They also cover
 * resource limits, kernel and security settings, memory and disk, whether ping, cp, arping and
 * crontab can be used, virtual IP, trust server and locale. Several checks share a subject with a
 * ChangeSystem operation, such as ulimit, kernel semaphores, RemoveIPC, DefaultTasksAccounting,
 * SELinux, firewall and cron access. A failed check can therefore be matched to a change. Checks
 * that take no argument get the host they inspect from the implementing object, not from the call.
 */
package com.mirozo.console.cbb.rwcluster.manage;

import com.mirozo.console.cbb.common.deploy.RemoteCheck;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;

/**
 * Extends RemoteCheck, so an implementation must provide that interface's members alongside the
 * cluster-specific checks declared here.
 */
public interface ClusterCheck extends RemoteCheck {

    /**
     * Takes a whole ClusterNode, whereas most checks here take a single string, so the connection
     * test gets the node's full description.
     */
    CheckItem checkSSHConnect(ClusterNode node);

    /**
     * Also takes a ClusterNode; the port, process and directory checks for scmdd below take plain
     * strings instead.
     */
    CheckItem checkScmddConnect(ClusterNode node);

    /**
     * 检查 scmdd 端口是否被占用
     * @param port
     * @return
     */
    CheckItem checkScmddPortUsed(String port);

    /**
     * 检查用户下 scmdd 进程是否已存在
     * @param user
     * @return
     */
    CheckItem checkScmddStatusOfUser(String user);

    /**
     * 检查 installpath 安装目录下是否存在 scmdd 安装目录
     * @param installpath
     * @return
     */
    CheckItem checkScmddDirExist(String installpath);

    /**
     * 检查数据库端口是否被占用
     * @param serverPort
     * @return
     */
    CheckItem checkDbPortUsed(String serverPort);

    /**
     * 检查数据目录是否存在数据库
     * @param dataDir
     * @return
     */
    CheckItem checkDataDirUsed(String dataDir);

    /**
     * 检查系统中是否存在数据目录
     * @param dataDir
     * @return
     */
    CheckItem checkExistDataDir(String dataDir);

    /**
     * 检查当前用户允许打开的硬设置最大的文件句柄数大小
     * @return
     */
    CheckItem checkULimitFiles();

    /**
     * 检查当前用户允许打开的硬设置的最大进程数
     * @return
     */
    CheckItem checkULimitProc();

    /**
     * 检查内核信号量参数
     */
    CheckItem checkKernelSem(String value);

    /**
     * Takes no argument; the matching change is ChangeSystem.changeRemoveIPC, which also takes no
     * setting value.
     */
    CheckItem checkRemoveIPC();

    /**
     * Takes no argument and shares its subject with ChangeSystem.changeDefaultTasksAccounting.
     */
    CheckItem checkDefaultTasksAccounting();

    /**
     * Takes a String value, as checkKernelSem and checkFirewall do; implementations decide what
     * that value means.
     */
    CheckItem checkSELINUX(String value);

    /**
     * Shares its subject with ChangeSystem.closeFirewall and with HaManager.closeFirewall.
     */
    CheckItem checkFirewall(String value);


    /**
     * 检查内存是否满足要求
     * @return
     */
    CheckItem checkMemory();

    /**
     * 检查硬盘空间是否满足要求
     * @param dataDir
     * @return
     */
    CheckItem checkHardDisk(String dataDir);

    /**
     * 检查ping命令是否可用
     * @param ipType
     * @param command
     * @return
     */
    CheckItem checkPingPath(IPTypeEnum ipType, String command);


    /**
     * 检查用户 Linux 系统中，是否存在 /bin/cp的可执行命令
     * @return
     */
    CheckItem checkBinCp();


    /**
     * 检查 arping 命令是否存在
     * @param arpingPath
     * @return
     */
    CheckItem checkArpingCommandPath(String arpingPath);

    /**
     * 检查 arping 命令（arping -U ...）是否存在
     * @param virtualIp
     * @return
     */
    CheckItem checkArpingUCommand(String virtualIp);


    /**
     * 检查 当前用户是否具有 arping 命令的访问权限
     * @param arpingPath
     * @return
     */
    CheckItem checkArpingAccess(String arpingPath);

    /**
     * 检查 crontab 命令是否存在
     * @param crontabPath
     * @return
     */
    CheckItem checkCrontabCommandPath(String crontabPath);

    /**
     * 检查 当前用户是否具有 crontab 命令的访问权限
     * @param pgUserName
     * @return
     */
    CheckItem checkCrontabAccess(String pgUserName);

    /**
     * 检查是否具有用户级别的 crontab 权限
     * @param userName
     * @return
     */
    CheckItem checkUserCrontabAccess(String userName);

    /**
     * 检测虚拟IP是否存在
     * @param virtualIP
     * @param networkCard
     * @param ipTypeEnum
     * @return
     */
    CheckItem checkVirtualIp(String virtualIP, String networkCard, IPTypeEnum ipTypeEnum);

    /**
     * 检测 信任服务器 是否开启，ipCheck 为 true 时才会检测 IP
     * @param cidrAddress
     * @param networkCard
     * @param ipType
     * @param ipCheck
     * @return
     */
    CheckItem checkTrustServer(String cidrAddress, String networkCard, IPTypeEnum ipType, boolean ipCheck);

    /**
     * 检测【字符集】是否存在
     * @param locale
     * @return
     */
    CheckItem checkLocale(String locale);
}
