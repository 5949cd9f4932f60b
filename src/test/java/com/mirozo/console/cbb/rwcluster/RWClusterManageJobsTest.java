/*
 * Jobs on a deployed read-write cluster through HaManager of the real Spring context against the
 * loopback nodes of stubs/cluster/nodes.sh: one primary/standby cluster is deployed for the class,
 * then expanded by a third node, switched over (dry run first), paused and resumed, given new
 * passwords and parameters, checked, repaired node by node, and removed from the row menu.
 */
package com.mirozo.console.cbb.rwcluster;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RwClusterAutoStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.HaManagerImpl;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterChagenPasswordParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterExpandParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterSwitchoverParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.instance.InstanceActionBuilder;
import com.mirozo.console.cs.rwcluster.RWClusterActionBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Order matters here. Test 1 adds THIRD, which later tests query. Test 2 makes the STANDBY host
 * primary, which test 6 relies on. Test 5 stops THIRD's server and test 6 starts it again. Test 7
 * removes the cluster.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RWClusterManageJobsTest {
    static final String NAME = "clu_manage";
    /**
     * THIRD is the host added by expansion, the same NET.4 host the other class uses as a free
     * node.
     */
    static final String THIRD = ClusterNodes.NET + ".4";
    static HaManager ha;
    static ManagerDataResult<DeployRWClusterResult> deployed;
    /**
     * The id is taken once from the deploy result and used by every test. Test 7 removes the
     * record it names.
     */
    static String id;

    @BeforeAll
    static void setUp() throws Exception {
        ha = SpringUtils.getBean(HaManager.class);
        removeRecords();
        ClusterNodes.start(3);
        List<String> log = new ArrayList<>();
        // The collected log is printed only if the deploy fails.
        deployed = ClusterNodes.deploy(NAME, log);
        assertTrue(deployed.isSuccess(), deployed.getMsg() + "\n" + String.join("\n", log));
        id = deployed.getData().getPersistenceClusterInfo().getClusterId();
    }

    @AfterAll
    static void tearDown() throws Exception {
        removeRecords();
        ClusterNodes.wipe();
    }

    static void removeRecords() {
        ha.getRWClusters().stream().filter(c -> c.getClusterName().equals(NAME))
                .forEach(c -> ha.removeRWClusterById(c.getClusterId()));
    }

    /**
     * The persisted record is read on each call, so node ids added by expand are seen.
     */
    static String nodeId(String host) {
        return ha.getRWClusterPersistenceInfoById(id).getData().getClusterNodes().stream()
                .filter(n -> n.getNodeHost().equals(host)).findFirst().orElseThrow(AssertionError::new).getNodeId();
    }

    /**
     * This is the role stored in the record, checked separately from what the server reports
     * through inRecovery.
     */
    static String recordedType(String host) {
        return ha.getRWClusterPersistenceInfoById(id).getData().getClusterNodes().stream()
                .filter(n -> n.getNodeHost().equals(host)).map(PersistenceClusterNode::getNodeType)
                .findFirst().orElseThrow(AssertionError::new);
    }

    /** "t" on a standby, "f" on a primary, waiting up to 20 s for the server to accept queries. */
    static String inRecovery(String host) throws Exception {
        String last = "";
        // 100 tries 200 ms apart gives the 20 s. An AssertionError from sql() is taken to mean the
        // server is not yet accepting queries, and the last message is rethrown once the tries run
        // out.
        for (int i = 0; i < 100; i++) {
            try {
                return RWClusterDeployJobsTest.sql(host, "select pg_is_in_recovery()");
            } catch (AssertionError e) {
                last = e.getMessage();
                Thread.sleep(200);
            }
        }
        throw new AssertionError(last);
    }

    /**
     * Any ManagerResult works here, and its message becomes the failure text.
     */
    static void assertOk(ManagerResult r) {
        assertTrue(r.isSuccess(), r.getMsg());
    }

    @Test
    @Order(1)
    void expandAddsAStandbyThatReplicates() throws Exception {
        RWClusterExpandParams p = new RWClusterExpandParams();
        p.setClusterId(id);
        p.setDeployUser(ClusterNodes.USER);
        p.setScmddPort("8890");
        // The nodes page's package field: in an installed console the jar dir's zip/db.zip, the
        // package the deploy zipped.
        p.setDbZip(Paths.get("stubs", "kes", "db", "V9", HaManagerImpl.ZIP_FILE).toFile());
        ClusterNode node = ClusterNodes.node(THIRD, RWClusterNodeTypeEnum.standby);
        List<String> log = new ArrayList<>();
        // The single node goes in a mutable list. The first callback discards its argument, and
        // the second collects log lines for the failure message.
        ManagerDataResult<DeployRWClusterResult> r = ha.expandRwCluster(p, new ArrayList<>(Collections.singletonList(node)), a -> {
        }, log::add);
        assertTrue(r.isSuccess(), r.getMsg() + "\n" + String.join("\n", log));
        assertEquals("standby", recordedType(THIRD));
        assertEquals("3", nodeId(THIRD));
        assertEquals("t", inRecovery(THIRD));
        RWClusterInfo info = ha.getRWClusterInfo(id).getData();
        assertEquals(3, info.getClusterNodes().size());
        // The new node is listed with a status containing "running".
        assertTrue(RWClusterDeployJobsTest.node(info, THIRD).getStatus().contains("running"));
    }

    /**
     * Shared by the dry and real switchover: it asserts success with the job log as the message,
     * then returns the result.
     */
    static ManagerDataResult<RWClusterInfo> switchover(String host, boolean dryRun) {
        RWClusterSwitchoverParams p = new RWClusterSwitchoverParams();
        p.setClusterId(id);
        p.setNodeId(nodeId(host));
        p.setDryRun(dryRun);
        List<String> log = new ArrayList<>();
        ManagerDataResult<RWClusterInfo> r = ha.switchoverRWCluster(p, log::add);
        assertTrue(r.isSuccess(), r.getMsg() + "\n" + String.join("\n", log));
        return r;
    }

    @Test
    @Order(2)
    void switchoverDryRunChangesNothingThenTheStandbyBecomesPrimary() throws Exception {
        // The dry run must leave the original primary writable and still recorded as primary.
        switchover(ClusterNodes.STANDBY, true);
        assertEquals("f", inRecovery(ClusterNodes.PRIMARY));
        assertEquals("primary", recordedType(ClusterNodes.PRIMARY));

        // After the real switchover the hosts named PRIMARY and STANDBY hold the opposite roles,
        // and the rest of the class keeps them that way until test 6.
        RWClusterInfo info = switchover(ClusterNodes.STANDBY, false).getData();
        assertEquals("f", inRecovery(ClusterNodes.STANDBY));
        assertEquals("t", inRecovery(ClusterNodes.PRIMARY));
        assertEquals("primary", recordedType(ClusterNodes.STANDBY));
        assertEquals("standby", recordedType(ClusterNodes.PRIMARY));
        assertEquals(ClusterNodes.STANDBY, info.getPrimaryNode().getNodeHost());
        // The sibling follows the new primary.
        RWClusterDeployJobsTest.sql(ClusterNodes.STANDBY, "create table switch_probe as select 7 as v");
        String seen = "";
        for (int i = 0; i < 50 && !seen.equals("7"); i++) {
            Thread.sleep(200);
            seen = RWClusterDeployJobsTest.sql(THIRD, "select coalesce((select v from switch_probe), 0)");
        }
        assertEquals("7", seen);
    }

    @Test
    @Order(3)
    void pauseAndResumeAutomaticFailover() {
        ManagerDataResult<RWClusterInfo> paused = ha.pauseAuto(id, false, s -> {
        });
        assertOk(paused);
        // The returned info carries the new auto status directly, so no second read is needed.
        assertEquals(RwClusterAutoStatusEnum.PAUSE, paused.getData().getAutoStatus());
        ManagerDataResult<RWClusterInfo> resumed = ha.unpauseAuto(id, false, s -> {
        });
        assertOk(resumed);
        assertEquals(RwClusterAutoStatusEnum.UNPAUSE, resumed.getData().getAutoStatus());
    }

    @Test
    @Order(4)
    void changePasswordsAndParameters() throws Exception {
        String query = "select rolpassword from pg_authid where rolname = 'esrep'";
        // The hash is read on the STANDBY host, which has been the primary since test 2.
        String before = RWClusterDeployJobsTest.sql(ClusterNodes.STANDBY, query);
        RWClusterChagenPasswordParams pw = new RWClusterChagenPasswordParams();
        pw.setClusterId(id);
        // The superuser name comes from the record, so only the passwords change.
        pw.setSuperuser(ha.getRWClusterPersistenceInfoById(id).getData().getDbUser());
        pw.setSuperPassword("Super#123");
        pw.setEsrepPassword("Esrep#123");
        assertOk(ha.changePasswordRWCluster(pw));
        assertNotEquals(before, RWClusterDeployJobsTest.sql(ClusterNodes.STANDBY, query));

        // These are the values found before any change. The set below is compared against them.
        assertEquals("100", ha.getRemoteDatabaseParam(id, "max_connections").getData());
        assertEquals("10", ha.getRemoteClusterParam(id, "reconnect_attempts").getData());
        // The new value goes into defaultValue, and the config file tells which conf each
        // parameter is written to.
        RWClusterParam workMem = param("work_mem", "8MB", "kingbase.conf");
        RWClusterParam maxConn = param("max_connections", "120", "kingbase.conf");
        RWClusterParam attempts = param("reconnect_attempts", "7", "repmgr.conf");
        assertOk(ha.setRemoteParam(id, Arrays.asList(workMem, maxConn, attempts)));
        // A reload takes the first; the second needs the restart the dialog runs.
        assertEquals("8MB", ha.getRemoteDatabaseParam(id, "work_mem").getData());
        assertEquals("7", ha.getRemoteClusterParam(id, "reconnect_attempts").getData());
        // max_connections still reads 100 after the set, since it takes effect only on restart.
        assertEquals("100", ha.getRemoteDatabaseParam(id, "max_connections").getData());
        assertTrue(ha.restartRWCluster(id, s -> {
        }).getData().isRunning());
        assertEquals("120", ha.getRemoteDatabaseParam(id, "max_connections").getData());
        // After the restart, THIRD's server also reports 120, not just the value read through the
        // manager.
        assertEquals("120", RWClusterDeployJobsTest.sql(THIRD, "show max_connections"));
    }

    /**
     * Builds one parameter change from a name, its new value and its config file.
     */
    static RWClusterParam param(String name, String value, String file) {
        RWClusterParam p = new RWClusterParam();
        p.setParamName(name);
        p.setDefaultValue(value);
        p.setConfigFile(file);
        return p;
    }

    @Test
    @Order(5)
    void oneClickCheckReportsEveryNode() throws Exception {
        // One result per node is expected, three since expansion.
        ManagerDataResult<List<ClusterNodeCheckResult>> r = ha.oneCheckRWCluster(id, s -> {
        });
        assertOk(r);
        assertEquals(3, r.getData().size());
        for (ClusterNodeCheckResult node : r.getData()) {
            assertNotNull(node.getClusterNode());
            // Every node must have a SUCCESS item named "Database running", and all items are
            // printed on failure.
            assertTrue(node.getCheckItems().stream().anyMatch(i -> CheckStatusEnum.SUCCESS.equals(i.getCheckStatus())
                    && "Database running".equals(i.getName())), node.getCheckItems().toString());
        }
        // A stopped server is an error item of its node.
        String dataDir = ha.getRWClusterPersistenceInfoById(id).getData().getDataDir();
        // THIRD's server is stopped fast and left down for test 6 to start again.
        ClusterNodes.onNode(THIRD, "/usr/lib/postgresql/15/bin/pg_ctl stop -m fast -D " + dataDir);
        r = ha.oneCheckRWCluster(id, s -> {
        });
        // The node results are matched by host, since their order is not relied on.
        ClusterNodeCheckResult third = r.getData().stream().filter(n -> n.getClusterNode().getNodeHost().equals(THIRD))
                .findFirst().orElseThrow(AssertionError::new);
        assertTrue(third.getCheckItems().stream().anyMatch(i -> CheckStatusEnum.ERROR.equals(i.getCheckStatus())));
    }

    @Test
    @Order(6)
    void repairStartsRejoinsRecoversPromotesAndReducesNodes() throws Exception {
        // Since the switchover in test 2, the STANDBY host is the primary.
        String primary = ClusterNodes.STANDBY;
        // The third node's server was stopped by the check above.
        assertOk(ha.nodeStartdb(id, nodeId(THIRD), s -> {
        }));
        assertEquals("t", inRecovery(THIRD));
        List<String> log = new ArrayList<>();
        // Rejoin runs on the original primary host, now a standby. It must write to the log and
        // leave the node in recovery.
        assertOk(ha.rejoinRWCluster(id, nodeId(ClusterNodes.PRIMARY), log::add));
        assertFalse(log.isEmpty());
        assertEquals("t", inRecovery(ClusterNodes.PRIMARY));
        assertOk(ha.nodeRecoveryToCluster(id, nodeId(THIRD), s -> {
        }));
        assertEquals("t", inRecovery(THIRD));

        // The primary fails with failover paused and a standby is promoted by hand; the old
        // primary comes back diverged, and reducing the other nodes makes it and the other
        // standby follow the new one.
        assertOk(ha.pauseAuto(id, false, s -> {
        }));
        String dataDir = ha.getRWClusterPersistenceInfoById(id).getData().getDataDir();
        // The current primary is stopped while failover is paused, so nothing promotes a standby
        // on its own.
        ClusterNodes.onNode(primary, "/usr/lib/postgresql/15/bin/pg_ctl stop -m fast -D " + dataDir);
        assertOk(ha.nodeUpgradePrimary(id, nodeId(THIRD), s -> {
        }));
        // THIRD is promoted by hand and now accepts writes.
        assertEquals("f", inRecovery(THIRD));
        assertOk(ha.nodeStartdb(id, nodeId(primary), s -> {
        }));
        // The old primary restarts as a second primary ("f"), which is the divergence that
        // reduceOtherNodes must resolve.
        assertEquals("f", inRecovery(primary));
        // After reducing from THIRD, both other hosts must be back in recovery.
        assertOk(ha.reduceOtherNodes(id, nodeId(THIRD), s -> {
        }));
        assertEquals("t", inRecovery(primary));
        assertEquals("t", inRecovery(ClusterNodes.PRIMARY));
        // The probe written on THIRD must reach the old primary, proving it follows the new one.
        RWClusterDeployJobsTest.sql(THIRD, "create table reduce_probe as select 9 as v");
        String seen = "";
        for (int i = 0; i < 50 && !seen.equals("9"); i++) {
            Thread.sleep(200);
            seen = RWClusterDeployJobsTest.sql(primary, "select coalesce((select v from reduce_probe), 0)");
        }
        assertEquals("9", seen);
        // Failover is resumed so the cluster ends in its normal auto state.
        assertOk(ha.unpauseAuto(id, false, s -> {
        }));
    }

    /**
     * A depth-first search by title. Each action's own title is checked before its subactions, the
     * first match wins, and null means no match at any depth.
     */
    static RecordAction find(List<RecordAction> actions, String title) {
        for (RecordAction a : actions) {
            if (title.equals(a.getTitle())) {
                return a;
            }
            RecordAction sub = a.getSubActions() == null ? null : find(a.getSubActions(), title);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    @Test
    @Order(7)
    void rowMenusOfferConvertForARunningInstanceAndRemoveForACluster() {
        // clicked holds whatever the convert handler receives.
        AtomicReference<Object> clicked = new AtomicReference<>();
        PersistenceInstance instance = new PersistenceInstance();
        instance.setStatus(InstanceStatusEnum.START);
        InstanceActionBuilder instanceActions = new InstanceActionBuilder(instance);
        instanceActions.setOnConvert(clicked::set);
        // The click is made with a null argument. The assertion then expects the builder's own
        // instance to reach onConvert.
        find(instanceActions.build(), "Convert read-write cluster").getOnClick().accept(null);
        assertSame(instance, clicked.get());
        instance.setStatus(InstanceStatusEnum.STOP);
        // A stopped instance has no convert entry anywhere in its menu.
        assertNull(find(new InstanceActionBuilder(instance).build(), "Convert read-write cluster"));

        RWClusterInfo info = ha.getRWClusterInfo(id).getData();
        RWClusterActionBuilder clusterActions = new RWClusterActionBuilder(info);
        // The handler performs the real removal, so clicking Remove deletes the record, and
        // tearDown then finds nothing to remove.
        clusterActions.setOnRemove(c -> assertOk(ha.removeRWClusterById(c.getClusterId())));
        find(clusterActions.build(), "Remove").getOnClick().accept(null);
        assertTrue(ha.getRWClusters().stream().noneMatch(c -> c.getClusterId().equals(id)));
    }
}
