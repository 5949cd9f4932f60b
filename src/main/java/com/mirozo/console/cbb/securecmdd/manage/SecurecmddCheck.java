/*
 * Declares the securecmdd checks run before deploying and on saved nodes, on top of the shared
 * remote checks; each returns a CheckItem carrying success or an error code and message instead of
 * throwing.
 */
package com.mirozo.console.cbb.securecmdd.manage;

import com.mirozo.console.cbb.common.deploy.RemoteCheck;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;

/**
 * SecurecmddCheck操作接口
 *
 */
public interface SecurecmddCheck extends RemoteCheck {
    /**
     * 检查部署securecmdd的目录是否为空
     *
     * @param securecmddDir 安全通道代理根路径
     * @return 初始化检查项
     */
    CheckItem checkDeploySecurecmddDir(String securecmddDir);

    /**
     * 检查指定securecmdd节点是否已经部署
     *
     * @param host 主机
     * @param port 端口
     * @return 初始化检查项
     */
    CheckItem checkDeployedSecurecmdd(String host, int port);

    /**
     * Reports an error when the node's user already has a securecmdd configured on some port and
     * that port has live sockets.
     */
    CheckItem checkOtherDeployedSecurecmdd(RemoteNode node);

    /**
     * 检查从机Securecmdd Port 是否正在使用
     *
     * @param scmddPort 端口
     * @return 检查项结果
     */
    CheckItem checkScmddPortUsed(int scmddPort);

    /**
     * 检查系统 root 用户密码
     *
     * @param rootPassword 系统 root 用户密码
     * @param host 主机
     * @param port 端口
     * @return 初始化检查项
     */
    CheckItem checkRootPassword(String rootPassword, String host, int port);

    /**
     * 检查已保存的securecmdd目录是否为空
     *
     * @param securecmddDir 安全通道代理根路径
     * @return 初始化检查项
     */
    CheckItem checkSaveSecurecmddDir(String securecmddDir);
}
