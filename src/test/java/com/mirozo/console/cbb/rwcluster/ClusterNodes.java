/*
 * Test support for the cluster jobs: starts the loopback cluster nodes of stubs/cluster/nodes.sh
 * (127.0.0.2, 127.0.0.3, ...) with this test run's user.home allowed into their securecmdd,
 * deploys a primary/standby cluster through HaManager, runs commands on a node over its
 * securecmdd, and stops and wipes the nodes at the end.
 */
package com.mirozo.console.cbb.rwcluster;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

class ClusterNodes {
    static final String USER = "kctest";
    static final String PASSWORD = "kctest123";
    static final String ROOT_PASSWORD = "rootpw123";
    /** The nodes' first three address bytes, as nodes.sh takes them. */
    static final String NET = System.getenv().getOrDefault("STUBS_CLUSTER_NET", "127.0.0");
    static final String PRIMARY = NET + ".2";
    static final String STANDBY = NET + ".3";
    static final String NODES_SH = Paths.get("stubs", "cluster", "nodes.sh").toAbsolutePath().toString();

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = readAll(p);
        if (!p.waitFor(5, TimeUnit.MINUTES) || p.exitValue() != 0) {
            throw new AssertionError(String.join(" ", cmd) + " failed:\n" + new String(out, StandardCharsets.UTF_8));
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(Process p) throws Exception {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = p.getInputStream().read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Starts nodes 127.0.0.2 .. 127.0.0.(count+1), letting this run's ~/.ssh key into their securecmdd. */
    static void start(int count) throws Exception {
        run(NODES_SH, "start", String.valueOf(count), "--home", System.getProperty("user.home"));
        // The local server tree is zipped once; a zip left from older stand-ins must not be deployed.
        new File(Paths.get("stubs", "kes", "db", "V9", "Assistants", "kconsole", "zip", "db.zip").toString()).delete();
    }

    static void wipe() throws Exception {
        run(NODES_SH, "wipe");
    }

    /** Runs a shell command on a node as the node user, through its securecmdd. */
    static String onNode(String host, String command) throws Exception {
        File key = new File(System.getProperty("user.home"), ".ssh/id_ed25519");
        return run("ssh", "-i", key.getPath(), "-p", "8890", "-o", "StrictHostKeyChecking=no",
                "-o", "UserKnownHostsFile=/dev/null", "-o", "LogLevel=ERROR", "-o", "BatchMode=yes",
                USER + "@" + host, command);
    }

    static ClusterNode node(String host, RWClusterNodeTypeEnum type) {
        ClusterNode node = new ClusterNode();
        node.setNodeHost(host);
        node.setNodeUser(USER);
        node.setNodePassword(PASSWORD);
        node.setRootPassword(ROOT_PASSWORD);
        node.setNodeType(type.name());
        node.setDeployedScmdd(true);
        node.setNetDevice("lo");
        node.setNetDeviceIP(host);
        return node;
    }

    static RWClusterDeployParams params(String name) {
        RWClusterDeployParams p = new RWClusterDeployParams();
        String deployPath = KesClusterDir.getRWClusterDeployDir(USER, name);
        p.setClusterName(name);
        p.setDeployUser(USER);
        p.setDeployPath(deployPath);
        p.setServerDir(KesClusterDir.getDefaultKesDir(deployPath));
        p.setDataDir(KesClusterDir.getDefaultDataDir(deployPath));
        p.setScmdDeployDir("/home/" + USER + "/cluster");
        p.setLocale("C.UTF-8");
        p.setIpPath("/usr/sbin");
        p.setPingPath("/usr/bin");
        p.setTrustServer("127.0.0.1");
        p.setDbMode("pg");
        return p;
    }

    /** The primary and the standby of a deploy. */
    static List<ClusterNode> nodes() {
        return new ArrayList<>(Arrays.asList(
                node(PRIMARY, RWClusterNodeTypeEnum.primary), node(STANDBY, RWClusterNodeTypeEnum.standby)));
    }

    /** Deploys a primary on 127.0.0.2 and a standby on 127.0.0.3 through HaManager. */
    static ManagerDataResult<DeployRWClusterResult> deploy(String name, List<String> log) {
        return SpringUtils.getBean(HaManager.class).deployRWCluster(params(name), nodes(), a -> {
        }, log::add);
    }
}
