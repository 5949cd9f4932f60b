/*
 * The cluster conf files VOConvert fills from the deploy parameters, rendered by the conf
 * managers' templates and written over a node session as deploy does, read back by the same conf
 * managers: every key a manager reads comes back as written.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.jcraft.jsch.Session;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exec.remote.JSchUtils;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.exec.remote.ShareInfo;
import com.mirozo.console.cbb.common.exec.remote.ShareStore;
import com.mirozo.console.cbb.common.kes.conf.AllNodesToolsConf;
import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.conf.ConfFileManager;
import com.mirozo.console.cbb.rwcluster.conf.impl.AllNodesToolsConfManager;
import com.mirozo.console.cbb.rwcluster.conf.impl.EsRepConfManager;
import com.mirozo.console.cbb.rwcluster.conf.impl.RepmgrConfManager;
import com.mirozo.console.cbb.rwcluster.conf.impl.RepmgrConfigConfManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VOConvertTest {

    /**
     * The conf is rendered by the manager's newConfig and written with RemoteExec over the
     * thread's session. It is then read back with getConfFile from the target directory (serverDir
     * or dataDir) and compared by equals with the expected value.
     */
    private static void writeAndReadBack(Class<? extends ConfFileManager> managerType, ConfFile conf, String path,
                                         String target, ConfFile expected) throws IOException {
        ConfFileManager manager = SpringUtils.getBean(managerType);
        assertTrue(SpringUtils.getBean(RemoteExec.class).writeFile(manager.newConfig(conf), path).isReturnOk(), path);
        assertEquals(expected, manager.getConfFile(target));
    }

    @Test
    void deployConfsReadBackThroughTheConfManagers() throws Exception {
        // Server/bin, Server/etc and Server/data are created first, so the conf writes under them
        // find their directories.
        Path deployDir = Files.createTempDirectory("rwcluster");
        String serverDir = deployDir + "/Server";
        String dataDir = serverDir + "/data";
        Files.createDirectories(Paths.get(serverDir, "bin"));
        Files.createDirectories(Paths.get(serverDir, "etc"));
        Files.createDirectories(Paths.get(dataDir));

        // The parameters set many options to non-empty values, so the keys derived from them all
        // take part in the round trip.
        RWClusterDeployParams params = new RWClusterDeployParams();
        params.setDeployPath(deployDir.toString());
        params.setServerDir(serverDir);
        params.setDataDir(dataDir);
        params.setDbPort("55491");
        params.setWaldir(deployDir + "/wal");
        params.setArchivePath(deployDir + "/archive");
        params.setVirtualIp("127.0.0.10");
        params.setAllIp("127.0.0.1 127.0.0.2");
        params.setTrustServer("127.0.0.1");
        params.setSynchronous("custom");
        params.setSyncNodes("node2");
        params.setPotentialNodes("node3");
        params.setAsyncNodes("node4");
        params.setEnableEncoding(true);
        params.setScenarioTuning(true);
        params.setControlFileCopy("on");
        // A single node supplies the per-node values of the two node-level confs.
        ClusterNode node = new ClusterNode();
        node.setNodeId("1");
        node.setRepmgrNodeName("node1");
        node.setNodeHost("127.0.0.1");
        node.setNetDevice("lo");
        node.setNetDeviceIP("127.0.0.1");
        node.setSyncType("sync");

        // ShareStore binds the session to this thread for RemoteExec. The finally block unbinds it
        // and deletes the temp tree, even when an assertion fails.
        Session session = JSchUtils.connectSSH("127.0.0.1", "root", "rootpw123", 22, 8000);
        ShareStore.setThreadShare(new ShareInfo(RemoteNode.buildSSH("127.0.0.1", "root", "rootpw123", "22", 8000),
                session, "UTF-8"));
        try {
            RepmgrConfigConf configConf = VOConvert.toRepmgrConfigConf(params, node);
            // A second conversion gives an expected copy that can be edited without touching the
            // one written.
            RepmgrConfigConf expectedConfigConf = VOConvert.toRepmgrConfigConf(params, node);
            // keys written for the node scripts that the manager does not read
            expectedConfigConf.setDbOtherOptions(null);
            expectedConfigConf.setDataRunning(null);
            expectedConfigConf.setOtherPar(null);
            expectedConfigConf.setArchivePath(null);
            expectedConfigConf.setMaxRate(null);
            // The license type reads back as an empty string rather than null.
            expectedConfigConf.setLicenseType("");
            writeAndReadBack(RepmgrConfigConfManager.class, configConf, KesClusterDir.getRepmgrConfigConfPath(serverDir),
                    serverDir, expectedConfigConf);

            RepmgrConf repmgrConf = VOConvert.toRepmgrConf(params, node);
            // The written conf is its own expected value, so every key must round-trip.
            writeAndReadBack(RepmgrConfManager.class, repmgrConf, KesClusterDir.getRepmgrConfPath(serverDir),
                    serverDir, repmgrConf);

            AllNodesToolsConf toolsConf = VOConvert.toAllNodesToolsConf(params);
            writeAndReadBack(AllNodesToolsConfManager.class, toolsConf, KesClusterDir.getAllNodesToolsConfPath(serverDir),
                    serverDir, toolsConf);

            EsRepConf esRepConf = VOConvert.toEsRepConf(params);
            EsRepConf expectedEsRepConf = VOConvert.toEsRepConf(params);
            // settings deploy leaves unset are not written and read back empty
            expectedEsRepConf.setMaxPreparedTransactions("");
            expectedEsRepConf.setSharedBuffers("");
            expectedEsRepConf.setFsync("");
            expectedEsRepConf.setTimezone("");
            writeAndReadBack(EsRepConfManager.class, esRepConf, KesClusterDir.getESRepConfPath(dataDir), dataDir,
                    expectedEsRepConf);
            // The archive command is built from archivePath; for a deployDir of /tmp/rwcluster1 it
            // is "cp %p /tmp/rwcluster1/archive/%f".
            assertEquals("cp %p " + deployDir + "/archive/%f", expectedEsRepConf.getArchiveCommand());
        } finally {
            ShareStore.removeThreadShare();
            FileUtils.deleteDirectory(deployDir.toFile());
        }
    }
}
