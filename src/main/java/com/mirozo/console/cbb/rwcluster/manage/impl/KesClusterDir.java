/*
 * Derives the file system paths and command strings used to deploy and run a read-write cluster on
 * a node. Directories nest from /home/<deployUser>/cluster/<clusterName> down to the default
 * database directory, with etc, archive, log and pid locations below that. Remote paths are joined
 * with '/', while the package zip paths under the jar directory use the local File.separator.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.utils.PathUtils;

import java.io.File;

public class KesClusterDir {

    public static String getRWClusterRootDir(String deployUser) {
        // Example: deployUser u and clusterName c give /home/u/cluster as the root and
        // /home/u/cluster/c from getRWClusterDeployDir.
        return String.format("/home/%s/cluster", deployUser);
    }

    public static String getRWClusterDeployDir(String deployUser, String clusterName) {
        String rootDir = getRWClusterRootDir(deployUser);
        return String.format("%s/%s", rootDir, clusterName);
    }

    public static String getDefaultKesDir(String deployDir) {
        return String.format("%s/%s", deployDir, ClusterConstant.DEFAULT_KES_DIR);
    }

    public static String getDefaultDataDir(String deployDir) {
        return String.format("%s/%s/data", deployDir, ClusterConstant.DEFAULT_KES_DIR);
    }

    public static String getKesEtcDir(String kesDir) {
        return kesDir + "/etc";
    }

    public static String getKesArchiveDir(String kesDir) {
        return kesDir + "/archive";
    }

    public static String getKesCopyFileDir(String kesDir) {
        return kesDir + "/copy_file";
    }

    public static String getRepmgrConfigConfPath(String serverDir) {
        // The file name is appended to the bin dir with no separator, so the result relies on the
        // bin dir string ending in '/'.
        return KesDir.buildByServerDir(serverDir).setUnixDir().getServerBinDir() + "repmgr_config.conf";
    }

    public static String getRepmgrConfPath(String kesDir) {
        return String.format("%s/repmgr.conf", getKesEtcDir(kesDir));
    }

    public static String getAllNodesToolsConfPath(String kesDir) {
        return String.format("%s/all_nodes_tools.conf", getKesEtcDir(kesDir));
    }

    public static String getESRepConfPath(String dataDir) {
        return String.format("%s/es_rep.conf", dataDir);
    }

    public static String getConninfo(String host, String port, String connOptions) {
        // connOptions follows after a space, so an empty value leaves a trailing space in the
        // string.
        return String.format("host=%s user=%s dbname=%s port=%s %s", host, ClusterConstant.REPMGR_DB_USER, ClusterConstant.REPMGR_DB_NAME, port, connOptions);
    }

    public static String getScmdOptions(String scmdPort) {
        // These are ssh-style options: a 10-second connect timeout and a keepalive every 2
        // seconds, giving up after 3 unanswered keepalives. -p sets the given port, and -q quiets
        // output.
        return String.format("-q -o ConnectTimeout=10 -o StrictHostKeyChecking=no -p %s -o ServerAliveInterval=2 -o ServerAliveCountMax=3", scmdPort);
    }

    public static String getPromoteCommand(String serverDir) {

        String binDir = KesDir.buildByServerDir(serverDir).setUnixDir().getServerBinDir();
        // The config path is resolved as serverDir/etc/repmgr.conf through getRepmgrConfPath.
        String repmgrConfPath = getRepmgrConfPath(serverDir);
        return String.format("%srepmgr standby promote -f %s", binDir, repmgrConfPath);
    }

    public static String getFollowCommand(String serverDir) {

        String binDir = KesDir.buildByServerDir(serverDir).setUnixDir().getServerBinDir();
        String repmgrConfPath = getRepmgrConfPath(serverDir);
        // The doubled %% makes String.format emit a literal %n, which stays in the command text
        // rather than becoming a line break.
        return String.format("%srepmgr standby follow -f %s -W --upstream-node-id=%%n", binDir, repmgrConfPath);
    }

    public static String getHamgrLogFile(String kesDir) {
        return String.format("%s/log/hamgr.log", kesDir);
    }

    public static String getKbhaLogFile(String kesDir) {
        return String.format("%s/log/kbha.log", kesDir);
    }

    public static String getRepmgrdPidFile(String kesDir) {
        return String.format("%s/hamgrd.pid", getKesEtcDir(kesDir));
    }

    public static String getKbhaPidFile(String kesDir) {
        return String.format("%s/kbha.pid", getKesEtcDir(kesDir));
    }

    public static String getDefaultZipDir(){
        // PathUtils.getJarDir() anchors these paths on the directory of the running jar, so the
        // zip locations move with the installation.
        return PathUtils.getJarDir()+ File.separator+ ClusterConstant.DEFAULT_ZIP_DIR;
    }

    public static String getDefaultDBZipPath(){
        return PathUtils.getJarDir()+File.separator+ClusterConstant.DEFAULT_ZIP_DIR+ File.separator+"db.zip";
    }

    public static String getDefaultScmdZipPath(){
        return PathUtils.getJarDir()+File.separator+ClusterConstant.DEFAULT_ZIP_DIR+ File.separator+"securecmdd.zip";
    }

}
