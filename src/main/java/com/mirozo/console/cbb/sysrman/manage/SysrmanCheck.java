package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.deploy.RemoteCheck;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.sysrman.model.RepoNode;

import java.util.List;

/**
 * 备份恢复校验接口类
 **/
public interface SysrmanCheck extends RemoteCheck {
    /**
     * 检查存储节点安装路径是否为空
     *
     * @param serverDir 存储节点安装路径
     * @return 检查结果
     */
    CheckItem checkDeployServerDir(String serverDir);

    /**
     * 检查备份路径是否为空
     *
     * @param host     备份路径所在主机
     * @param repoPath 备份路径
     * @return 检查结果
     */
    CheckItem checkDeployRepoPath(String host, String repoPath, Exec exec);

    /**
     * 检查保存的服务器路径是否为空
     *
     * @param serverDir 保存的服务器路径
     * @return 检查结果
     */
    CheckItem checkSavedServeDir(String serverDir);

    /**
     * 检查存储节点上是否启用归档
     *
     * @param ip 要检查的IP
     * @return 检查结果
     */
    CheckItem checkArchiveModeEnabled(String ip);

    /**
     * 检查数据库节点是否未启用归档
     *
     * @param ip 要检查的IP
     * @return 检查结果
     */
    CheckItem checkClusterArchiveModeEnabled(String ip);

    /**
     * 检查数据库用户是否不进行密码登陆
     *
     * @param user 数据库用户
     * @param port 端口
     * @return 检查结果
     */
    CheckItem checkDbUserNoPwdLogin(String user, int port);

    /**
     * 检查是否不进行跨主机免密登录
     *
     * @param user      操作系统用户名
     * @param dbIp      数据库节点IP
     * @param repoNodes 要检查的存储节点
     * @return 检查结果
     */
    CheckItem checkCrossHostNoPasswordLogin(String user, String dbIp, List<RepoNode> repoNodes);

    /**
     * 检查当前用户是否无权限使用 crontab程序安排任务
     *
     * @param ipListStr 要检查的IP区间
     * @param useScmd   是否使用安全通信
     * @return 检查结果
     */
    CheckItem checkCrontabAccess(String ipListStr, boolean useScmd);

    /**
     * 检查是否没有指定路径下的cmp可执行文件
     *
     * @param ip      要检查的IP
     * @param useScmd 是否使用安全通信
     * @return 检查结果
     */
    CheckItem checkCmpPath(String ip, boolean useScmd);

    /**
     * 检查实例中是否启动
     *
     * @param ipListStr 要检查的IP区间
     * @return 检查结果
     */
    CheckItem checkInstanceStop(String ipListStr);

    /**
     * 检查集群是否已经停止
     *
     * @param repoIpListStr 要检查的IP区间
     * @return 检查结果
     */
    CheckItem checkClusterStop(String repoIpListStr);

    /**
     * 检查备份数据目录不能为空目录
     *
     * @param repoIpListStr 要检查的IP区间
     * @param useScmd       安全通信服务
     * @return 检查结果
     */
    CheckItem checkBackupDataDir(String repoIpListStr, boolean useScmd);
}
