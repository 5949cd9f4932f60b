/*
 * Converting an instance of this host into a read-write cluster through HaManager of the real
 * Spring context: the instance runs from a copy of the stand-in server tree (so the cluster files
 * written into its server dir stay out of the checkout), owned by the node user; this host is the
 * primary node (stubs/cluster/host-node.sh) and a loopback node of stubs/cluster/nodes.sh gets the
 * standby.
 */
package com.mirozo.console.cbb.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.support.TestInstances;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RWClusterConvertJobTest {
    static final String NAME = "clu_conv";
    static final String HOST_NODE_SH = Paths.get("stubs", "cluster", "host-node.sh").toAbsolutePath().toString();
    static final String PRIMARY = ClusterNodes.NET + ".1";
    /** The first node of nodes.sh. */
    static final String STANDBY = ClusterNodes.PRIMARY;
    /** The stand-in server tree's copy: a deploy dir of the node user, private on every node. */
    static final String ROOT = "/home/" + ClusterNodes.USER + "/cluster/" + NAME;
    static final String SERVER = ROOT + "/Server";
    static TestInstances.Created instance;
    /** The server package the standby gets, outside the deploy path (the primary removes <deployPath>/<package>). */
    static File pkg;

    @BeforeAll
    static void setUp() throws Exception {
        ClusterNodes.start(1);
        ClusterNodes.run(HOST_NODE_SH, "start", "--home", System.getProperty("user.home"));
        pkg = new File(Files.createTempDirectory("kc-conv-pkg").toFile(), "db.zip");
        String stubServer = Paths.get("stubs", "kes", "db", "V9", "Server").toAbsolutePath().toString();
        ClusterNodes.run("bash", "-c", "rm -rf " + ROOT + " && mkdir -p " + ROOT + " && cp -a " + stubServer + " " + SERVER
                + " && rm -rf " + SERVER + "/etc " + SERVER + "/bin/repmgr_config.conf"
                + " && cd " + SERVER + " && python3 -m zipfile -c " + pkg + " bin include lib share"
                + " && chown -R " + ClusterNodes.USER + ": " + ROOT);
        instance = TestInstances.create("convinst", 55471);
        // The instance runs as the deploy user, who runs the cluster programs on its data dir.
        String ctl = SERVER + "/bin/sys_ctl";
        ClusterNodes.run("bash", "-c", ctl + " stop -D " + instance.dataDir + " && chown -R " + ClusterNodes.USER + ": "
                + new File(instance.dataDir).getParent() + " && " + ctl + " start -D " + instance.dataDir);
    }

    @AfterAll
    static void tearDown() throws Exception {
        HaManager ha = SpringUtils.getBean(HaManager.class);
        ha.getRWClusters().stream().filter(c -> c.getClusterName().equals(NAME))
                .forEach(c -> ha.removeRWClusterById(c.getClusterId()));
        // This host's repmgrd and server (the node's go with the node).
        ClusterNodes.run("bash", "-c", "cd / && runuser -u " + ClusterNodes.USER + " -- " + SERVER
                + "/bin/sys_monitor.sh stop_local; true");
        if (instance != null) {
            TestInstances.remove(instance);
        }
        ClusterNodes.run(HOST_NODE_SH, "stop");
        ClusterNodes.wipe();
        ClusterNodes.run("rm", "-rf", ROOT, pkg.getParent());
    }

    static String sql(String host, String sql) throws Exception {
        return ClusterNodes.onNode(host, "/usr/lib/postgresql/15/bin/psql -X -h " + host + " -p 55471 -U esrep -d esrep -tAc \""
                + sql + "\"").trim();
    }

    @Test
    void convertMakesTheInstanceThePrimaryOfARecordedClusterWithAReplicatingStandby() throws Exception {
        RWClusterDeployParams params = ClusterNodes.params(NAME);
        params.setDeployPath(null);
        params.setServerDir(SERVER);
        params.setDataDir(instance.dataDir);
        params.setDbUser(instance.username);
        params.setDbPassword(instance.password);
        params.setDbPort(instance.port);
        params.setAuthMethod("scram-sha-256");
        params.setDbZipFile(pkg);
        List<ClusterNode> nodes = new ArrayList<>(Arrays.asList(ClusterNodes.node(PRIMARY, RWClusterNodeTypeEnum.primary),
                ClusterNodes.node(STANDBY, RWClusterNodeTypeEnum.standby)));
        List<String> log = new ArrayList<>();
        HaManager ha = SpringUtils.getBean(HaManager.class);

        ManagerResult result = ha.convertRWCluster(params, nodes, a -> {
        }, log::add);

        assertTrue(result.isSuccess(), result.getMsg() + "\n" + String.join("\n", log));
        // The record of the converted cluster reaches the caller (the wizard's finish page).
        assertEquals(NAME, ((ManagerDataResult<DeployRWClusterResult>) result).getData().getPersistenceClusterInfo().getClusterName());
        assertEquals("f", sql(PRIMARY, "select pg_is_in_recovery()"));
        assertEquals("t", sql(STANDBY, "select pg_is_in_recovery()"));
        sql(PRIMARY, "create table conv_probe as select 42 as v");
        String seen = "";
        for (int i = 0; i < 50 && !"42".equals(seen); i++) {
            Thread.sleep(200);
            seen = sql(STANDBY, "select coalesce((select v from conv_probe), 0)");
        }
        assertEquals("42", seen);
        RWClusterInfo info = ha.getRWClusters().stream().filter(c -> c.getClusterName().equals(NAME)).findFirst()
                .orElseThrow(() -> new AssertionError("cluster not listed"));
        // The standby was unpacked into the deploy path that holds the instance's server dir.
        assertEquals(ROOT, info.getClusterDir());
        assertEquals("primary", info.getClusterNodes().stream().filter(n -> n.getNodeHost().equals(PRIMARY))
                .findFirst().orElseThrow(AssertionError::new).getNodeType());
    }
}
