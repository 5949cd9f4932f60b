/*
 * Adds a deploy directory and a database archive path to RemoteNode, and derives the Server
 * directory from the deploy directory.
 */
package com.mirozo.console.cbb.common.deploy.model;

import com.mirozo.console.cbb.common.utils.PathUtils;
import lombok.Data;

/**
 * 部署节点具体数据
 */
@Data
public class DeployNode extends RemoteNode {

    private String deployDir;
    private String dbZipPath;

    /**
     * Joins deployDir and "Server" through PathUtils.joinPathForLinux; for example, a deployDir of
     * "/opt/kes" gives its "Server" subdirectory.
     */
    public String getServerDir() {
        return PathUtils.joinPathForLinux(deployDir, "Server");
    }
}
