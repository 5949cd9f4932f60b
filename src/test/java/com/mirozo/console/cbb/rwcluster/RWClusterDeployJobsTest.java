/*
 * Read-write cluster jobs through HaManager of the real Spring context against the loopback
 * nodes of stubs/cluster/nodes.sh: one cluster (primary 127.0.0.2, standby 127.0.0.3) is deployed
 * for the class and shared by the jobs that follow (list, details, log, stop/start/restart,
 * register), then the checks a deploy runs and the mistakes they guard.
 */
package com.mirozo.console.cbb.rwcluster;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RWClusterDeployJobsTest {
    /**
     * NAME also serves as a prefix: removeRecords matches with startsWith, so the "_reg" and
     * "_new" clusters of later tests are cleared along with it.
     */
    static final String NAME = "clu_jobs";
    static HaManager ha;
    /**
     * firstRun is the deploy made while the standby's port 54321 is held open; test 1 expects its
     * error code to be create_standby_node_error.
     */
    static ManagerDataResult<DeployRWClusterResult> firstRun;
    static ManagerDataResult<DeployRWClusterResult> deployed;
    /**
     * Both deploy runs append their progress lines here, so a failed assertion in test 1 can print
     * the whole history.
     */
    static List<String> deployLog = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        ha = SpringUtils.getBean(HaManager.class);
        // Records named with NAME that were left by an earlier run are cleared before any node is
        // started or deployed.
        removeRecords();
        ClusterNodes.start(3);
        // The first run finds the standby's database port taken; the retry, as the wizard's Deploy
        // runs it, goes on with the same parameters and nodes.
        RWClusterDeployParams params = ClusterNodes.params(NAME);
        List<ClusterNode> nodes = ClusterNodes.nodes();
        // Binding a ServerSocket on port 54321 at the standby's address takes the database port
        // that the deploy needs there (sql() and test 3 use 54321). Try-with-resources closes the
        // socket before the retry.
        try (ServerSocket held = new ServerSocket(54321, 50, InetAddress.getByName(ClusterNodes.STANDBY))) {
            // The first callback discards what it is given. The second one collects the log lines.
            firstRun = ha.deployRWCluster(params, nodes, a -> { }, deployLog::add);
        }
        // The retry reuses the same params and nodes objects, so it succeeds only if the first run
        // left nothing behind that blocks a second attempt.
        deployed = ha.deployRWCluster(params, nodes, a -> { }, deployLog::add);
    }

    @AfterAll
    static void tearDown() throws Exception {
        removeRecords();
        ClusterNodes.wipe();
    }

    /**
     * Each matching record is removed by its id. A cluster with no record yet is simply skipped.
     */
    static void removeRecords() {
        ha.getRWClusters().stream().filter(c -> c.getClusterName().startsWith(NAME))
                .forEach(c -> ha.removeRWClusterById(c.getClusterId()));
    }

    /**
     * The cluster is looked up by exact name on every call instead of being cached. After test 5
     * removes the record and registers the cluster again, the new record is found the same way.
     */
    static String clusterId() {
        return ha.getRWClusters().stream().filter(c -> c.getClusterName().equals(NAME)).findFirst()
                .orElseThrow(() -> new AssertionError("cluster not listed")).getClusterId();
    }

    /**
     * Throws AssertionError when no node of the cluster has the given host, so a missing node
     * fails the test.
     */
    static RWClusterNode node(RWClusterInfo info, String host) {
        return info.getClusterNodes().stream().filter(n -> n.getNodeHost().equals(host)).findFirst()
                .orElseThrow(AssertionError::new);
    }

    /**
     * Runs psql on the node over the socket directory /tmp on port 54321 as esrep. -X skips the
     * startup file and -tAc prints only the bare value, such as "t" or "f". The SQL is wrapped in
     * double quotes inside a shell command, so it must not contain them.
     */
    static String sql(String host, String sql) throws Exception {
        return ClusterNodes.onNode(host, "/usr/lib/postgresql/15/bin/psql -X -h /tmp -p 54321 -U esrep -d esrep -tAc \"" + sql + "\"").trim();
    }

    @Test
    @Order(1)
    void deployRunsAPrimaryAndAReplicatingStandbyAndRecordsTheCluster() throws Exception {
        // The message of the failed run becomes the assertion text if the error code differs.
        assertEquals("create_standby_node_error", firstRun.getErrorCode(), firstRun.getMsg());
        assertTrue(deployed.isSuccess(), deployed.getMsg() + "\n" + String.join("\n", deployLog));
        assertEquals(NAME, deployed.getData().getPersistenceClusterInfo().getClusterName());
        // pg_is_in_recovery() gives "f" on a server taking writes and "t" on one replaying from a
        // primary.
        assertEquals("f", sql(ClusterNodes.PRIMARY, "select pg_is_in_recovery()"));
        assertEquals("t", sql(ClusterNodes.STANDBY, "select pg_is_in_recovery()"));
        // The probe table is written on the primary only. Seeing its value on the standby proves
        // that replication flows.
        sql(ClusterNodes.PRIMARY, "create table deploy_probe as select 42 as v");
        String seen = "";
        // At most 50 polls 100 ms apart, about 5 s in all. The loop ends as soon as the standby
        // returns "42".
        for (int i = 0; i < 50 && !seen.equals("42"); i++) {
            Thread.sleep(100);
            seen = sql(ClusterNodes.STANDBY, "select coalesce((select v from deploy_probe), 0)");
        }
        assertEquals("42", seen);
    }

    @Test
    @Order(2)
    void listShowsEachNodesLiveStatus() {
        // The info comes from getRWClusterInfo, and the assertions below read each node's type,
        // status and daemon state from it.
        RWClusterInfo info = ha.getRWClusterInfo(clusterId()).getData();
        assertTrue(info.isRunning());
        assertEquals("primary", node(info, ClusterNodes.PRIMARY).getNodeType());
        assertEquals("standby", node(info, ClusterNodes.STANDBY).getNodeType());
        // The standby's status is matched with contains rather than equals, and the full status is
        // printed on failure.
        assertTrue(node(info, ClusterNodes.STANDBY).getStatus().contains("running"), node(info, ClusterNodes.STANDBY).getStatus());
        assertEquals("running", node(info, ClusterNodes.PRIMARY).getHamgrd());
    }

    @Test
    @Order(3)
    void clusterDetailsNodeDetailsAndNodeLog() {
        String id = clusterId();
        assertTrue(ha.getRWClusterConfigDetail(id).isSuccess());
        // The recorded database port must equal the one held open in setUp and used by sql().
        assertEquals("54321", ha.getRWClusterConfigDetail(id).getData().getRepmgrConfigConf().getDbPort());
        String nodeId = node(ha.getRWClusterInfo(id).getData(), ClusterNodes.STANDBY).getNodeId();
        assertTrue(ha.getRWClusterNodeInfo(id, nodeId).isSuccess(), ha.getRWClusterNodeInfo(id, nodeId).getMsg());
        // The log is read for the standby node found just above.
        ManagerDataResult<String> log = ha.getRWClusterNodeLogs(id, nodeId, 300);
        assertTrue(log.isSuccess(), log.getMsg());
        // The server's startup line must appear, so the log read covers the standby server's own
        // start.
        assertTrue(log.getData().contains("database system is ready"), log.getData());
    }

    @Test
    @Order(4)
    void stopStartAndRestart() throws Exception {
        String id = clusterId();
        List<String> log = new ArrayList<>();
        // One log list gathers the stop and the start, so a failure shows both steps.
        assertFalse(ha.stopRWCluster(id, log::add).getData().isRunning(), String.join("\n", log));
        // The data directory comes from the persisted record and is used as-is on the standby
        // host.
        String dataDir = ha.getRWClusterPersistenceInfoById(id).getData().getDataDir();
        // pg_ctl status exits nonzero when no server runs in the directory, so the shell prints
        // "down" only after a real stop.
        assertEquals("down", ClusterNodes.onNode(ClusterNodes.STANDBY,
                "/usr/lib/postgresql/15/bin/pg_ctl status -D " + dataDir + " >/dev/null && echo up || echo down").trim());
        assertTrue(ha.startRWCluster(id, log::add).getData().isRunning(), String.join("\n", log));
        assertEquals("t", sql(ClusterNodes.STANDBY, "select pg_is_in_recovery()"));
        // Restart passes a callback that discards progress. Afterwards the primary must still be
        // the primary.
        assertTrue(ha.restartRWCluster(id, s -> { }).getData().isRunning());
        assertEquals("f", sql(ClusterNodes.PRIMARY, "select pg_is_in_recovery()"));
    }

    @Test
    @Order(5)
    void registerTheClusterAfterItsRecordIsRemoved() {
        // The record is read before it is removed, so its kesDir, dataDir and clusterId stay
        // available after removal.
        PersistenceClusterInfo saved = ha.getRWClusterPersistenceInfoById(clusterId()).getData();
        RWClusterRegisterParams p = new RWClusterRegisterParams();
        // First attempt: a new name but the recorded host and kesDir, which must be refused.
        p.setClusterName(NAME + "_reg");
        p.setKesDir(saved.getKesDir());
        p.setNodeHost(ClusterNodes.STANDBY);
        p.setNodeUser(ClusterNodes.USER);
        p.setScmddPort("8890");
        // Guarded: the cluster is still recorded under its host and directory, or under its name.
        ManagerDataResult<PersistenceClusterInfo> dup = ha.checkRegisterRWCluster(p);
        assertFalse(dup.isSuccess());
        assertNotNull(dup.getMsg());
        // Second attempt: the recorded name with the unreachable host NET.9, which must also be
        // refused.
        p.setClusterName(NAME);
        p.setNodeHost(ClusterNodes.NET + ".9");
        assertFalse(ha.checkRegisterRWCluster(p).isSuccess());

        // Once the record is gone, the check from the standby alone must find both nodes, giving a
        // size of 2.
        assertTrue(ha.removeRWClusterById(saved.getClusterId()).isSuccess());
        p.setNodeHost(ClusterNodes.STANDBY);
        ManagerDataResult<PersistenceClusterInfo> check = ha.checkRegisterRWCluster(p);
        assertTrue(check.isSuccess(), check.getMsg());
        assertEquals(2, check.getData().getClusterNodes().size());
        // The registered cluster takes NAME again, so clusterId() and tearDown's removeRecords
        // both reach it.
        assertTrue(ha.registerRWCluster(p, a -> { }, s -> { }).isSuccess());
        RWClusterInfo info = ha.getRWClusterInfo(clusterId()).getData();
        // The data directory found on the running cluster must match the one recorded at deploy.
        assertEquals(saved.getDataDir(), info.getDataDir());
        assertEquals("primary", node(info, ClusterNodes.PRIMARY).getNodeType());
    }

    /**
     * The "_new" suffix keeps the check-only tests apart from the recorded cluster while still
     * matching the prefix that removeRecords clears.
     */
    static RWClusterDeployParams newClusterParams() {
        return ClusterNodes.params(NAME + "_new");
    }

    /**
     * Each check sends one node in a mutable list and returns the items of the first and only
     * result. A failed call fails the test before any item is read.
     */
    static List<CheckItem> check(RWClusterDeployParams p, ClusterNode n) {
        ManagerDataResult<List<ClusterNodeCheckResult>> r = ha.checkDeployRWCluster(p, new ArrayList<>(Collections.singletonList(n)));
        assertTrue(r.isSuccess(), r.getMsg());
        return r.getData().get(0).getCheckItems();
    }

    /**
     * Only ERROR items count. Items with any other status are left out, and their keys are
     * returned in the order given.
     */
    static List<String> failed(List<CheckItem> items) {
        return items.stream().filter(i -> CheckStatusEnum.ERROR.equals(i.getCheckStatus())).map(CheckItem::getKey)
                .collect(Collectors.toList());
    }

    @Test
    @Order(6)
    void checkItemsFollowWhatTheNodeHasAndTheFixesMakeThemPass() throws Exception {
        // NET.4 is not in the deployed cluster, so it acts as a fresh node.
        ClusterNode free = ClusterNodes.node(ClusterNodes.NET + ".4", RWClusterNodeTypeEnum.primary);
        RWClusterDeployParams p = newClusterParams();
        // 55461 is kept apart from the cluster's 54321 so the port item passes on its own.
        p.setDbPort("55461");
        // A fresh node: semaphores below the minimum and a crontab without the set-uid bit; its
        // arping (in the node's /opt/kes/bin) loses the set-uid bit too, which the fix copies back.
        ClusterNodes.run("chmod", "755", System.getenv().getOrDefault("STUBS_CLUSTER_DIR", "/var/tmp/stubs-cluster")
                + "/node4/optkes/bin/arping");
        List<String> bad = failed(check(p, free));
        // Sorting in reverse order makes the comparison independent of the order the checks
        // return. KERNEL_SEM, CRONTAB_ACCESS and ARPING_ACCESS are already descending (K > C > A).
        assertEquals(Arrays.asList("RW_CLUSTER.CHECK_ITEM.KERNEL_SEM", "RW_CLUSTER.CHECK_ITEM.CRONTAB_ACCESS",
                        "RW_CLUSTER.CHECK_ITEM.ARPING_ACCESS"),
                bad.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList()), bad.toString());
        // changeSystem applies the fixes to the node, and the recheck must then report no errors.
        assertTrue(ha.changeSystem(p, free, s -> { }).isSuccess());
        bad = failed(check(p, free));
        assertTrue(bad.isEmpty(), bad.toString());
        // 889 only begins the securecmdd's 8890, so it counts as free.
        p.setDbPort("889");
        bad = failed(check(p, free));
        assertTrue(bad.isEmpty(), bad.toString());

        // The node's securecmdd listens on 8890; ping is not in /nonexistent.
        p.setDbPort("8890");
        p.setPingPath("/nonexistent");
        bad = failed(check(p, free));
        // contains is used rather than an exact list, since other items may fail as well on this
        // node.
        assertTrue(bad.contains("RW_CLUSTER.CHECK_ITEM.DB_PORT"), bad.toString());
        assertTrue(bad.contains("RW_CLUSTER.CHECK_ITEM.PING_PATH"), bad.toString());
    }

    @Test
    @Order(7)
    void aVirtualIpMustBeFreeAndATrustedServerMustAnswer() {
        ClusterNode free = ClusterNodes.node(ClusterNodes.NET + ".4", RWClusterNodeTypeEnum.primary);
        RWClusterDeployParams p = newClusterParams();
        p.setDbPort("55461");
        // 198.51.100.0/24 is kept for documentation: nothing answers there.
        p.setVirtualIp("198.51.100.7");
        p.setTrustServer("198.51.100.7");
        List<CheckItem> items = check(p, free);
        List<String> bad = failed(items);
        assertFalse(bad.contains("RW_CLUSTER.CHECK_ITEM.VIRTUAL_IP"), bad.toString());
        assertTrue(bad.contains("RW_CLUSTER.CHECK_ITEM.TRUST_SERVERS"), bad.toString());
        // The detail text of the failing item must name the address and say it cannot be pinged.
        assertTrue(items.stream().anyMatch(i -> "198.51.100.7 Cannot ping".equals(i.getDetail())), bad.toString());
        // The live primary address flips both results: it is taken as a virtual IP but answers as
        // a trusted server.
        p.setVirtualIp(ClusterNodes.PRIMARY);
        p.setTrustServer(ClusterNodes.PRIMARY);
        bad = failed(check(p, free));
        assertTrue(bad.contains("RW_CLUSTER.CHECK_ITEM.VIRTUAL_IP"), bad.toString());
        assertFalse(bad.contains("RW_CLUSTER.CHECK_ITEM.TRUST_SERVERS"), bad.toString());
    }

    @Test
    @Order(8)
    void anUnreachableNodeFailsItsConnectCheck() {
        // For a node at the unreachable NET.9, the call itself still succeeds (check() asserts
        // it). The node yields one failed item and no others.
        List<CheckItem> items = check(newClusterParams(), ClusterNodes.node(ClusterNodes.NET + ".9", RWClusterNodeTypeEnum.primary));
        assertEquals(1, items.size());
        assertFalse(items.get(0).isSuccess());
    }
}
