/*
 * Carries the settings for deploying a cluster on top of the SecurecmddParams fields. Most
 * database settings start from ClusterConstant defaults and can be overridden through the Lombok
 * setters.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import lombok.Data;

import java.io.File;

/**
 * Cluster部署参数.
 */
@Data
public class ClusterDeployParams extends SecurecmddParams {
    private String clusterName;
    private String deployPath;
    private File dbZipFile;
    private String kesDirName = ClusterConstant.DEFAULT_KES_DIR;
    private File licenseFile;
    private String dbUser = ClusterConstant.DEFAULT_DB_USER;
    private String dbPassword = ClusterConstant.DEFAULT_DB_PASSWORD;
    private String dbPort = ClusterConstant.DEFAULT_DB_PORT;
    private String dbMode = ClusterConstant.DEFAULT_DB_MODE;
    private String archiveMode = "always";
    private String archivePath;
    private String authMethod = ClusterConstant.DEFAULT_AUTH_METHOD;
    private boolean enableCI = false;
    private String maxConnections = "100";

    /**
     * Returns the zip file's path, or an empty string when no file is set, so callers never get
     * null.
     */
    public String getDbZipPath() {
        return dbZipFile != null ? dbZipFile.getPath() : "";
    }

    /**
     * Applies the same empty-string fallback to the license file.
     */
    public String getLicensePath() {
        return licenseFile != null ? licenseFile.getPath() : "";
    }

}
