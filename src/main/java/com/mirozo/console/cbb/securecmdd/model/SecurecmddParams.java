/*
 * Holds the scmdd package file and its deployment settings, with directory name, port, user and
 * arping path defaulting to fixed values. It builds the final install path from the deploy
 * directory and directory name.
 */
package com.mirozo.console.cbb.securecmdd.model;

import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import lombok.Data;

import java.io.File;

/**
 * scmdd参数
 */
@Data
public class SecurecmddParams {

    /**
     * scmdd 部署包
     */
    private File scmdZipFile;

    /**
     * scmdd 目录名
     */
    private String scmdDirName = ClusterConstant.DEFAULT_SCMDD_DIR_NAME;

    /**
     * scmdd 端口
     */
    private String scmddPort = ClusterConstant.DEFAULT_SCMDD_PORT;

    /**
     * 部署用户
     */
    private String deployUser = ClusterConstant.DEFAULT_DEPLOY_USER;

    /**
     * 部署目录
     */
    private String scmdDeployDir;

    /**
     * ar ping 目录
     */
    private String arPingPath = "/opt/kes/bin";

    /**
     * 获取最终部署路径
     */
    public String getScmdDir() {
        // For example, "/opt" and "scmd" give "/opt/scmd/", always with a trailing slash; a null
        // part is written as "null".
        return String.format("%s/%s/", scmdDeployDir, scmdDirName);
    }
}
