/*
 * Repository-node jobs through the sysrman manager beans of the real Spring context, over SSH as
 * root: deploy into a directory under /tmp on the loopback sshd, check the saved node, and
 * uninstall, which must remove the recorded Server directory and nothing else; then a remote-store
 * backup task on a node of stubs/cluster/nodes.sh (started and wiped here), deployed at the default
 * deploy dir, with the cross-host ssh fix, the set listed, the task removed on both hosts and the
 * node uninstalled.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanFixup;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.model.UninstallRepoNode;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;
import com.mirozo.console.support.TestInstances;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * No method order is set. Each test works in its own subdirectories of the shared work dir.
 */
class SysrmanRepoNodeJobsTest {

    static final String ROOT_PASSWORD = "rootpw123";
    static Path work;
    static SysrmanRepoNodeManager nodeManager;

    @BeforeAll
    static void setUp() throws Exception {
        nodeManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        work = Files.createTempDirectory("kc-bak-node-");
        // Temp dirs are created owner-only; 755 lets other accounts traverse into the work dir.
        new LocalExec().exec(new String[]{"chmod", "755", work.toString()});
    }

    @AfterAll
    static void tearDown() {
        new LocalExec().exec(new String[]{"rm", "-rf", work.toString()});
    }

    static RepoNode loopback() {
        // Root over ssh on the loopback host. The remote test reuses this and changes only the
        // host.
        RepoNode node = new RepoNode("root", "127.0.0.1");
        node.setPassword(ROOT_PASSWORD);
        node.setConnectType(ConnectTypeEnum.SSH);
        return node;
    }

    @Test
    void deployCheckAndUninstallUseTheRecordedServerDir() throws Exception {
        // An empty server directory left from before does not stop the deploy.
        Files.createDirectories(work.resolve("kes/Server"));
        DeployRepoNode node = new DeployRepoNode();
        node.setHost("127.0.0.1");
        node.setUser("root");
        node.setPassword(ROOT_PASSWORD);
        node.setConnectType(ConnectTypeEnum.SSH);
        // The deploy is expected to put its Server dir, and sys_rman, under this dir.
        node.setDeployDir(work.resolve("kes").toString());
        node.setDbZipPath(work.resolve("db.zip").toString());
        List<CheckItem> checks = nodeManager.checkDeployRepoNode(node).getData();
        assertTrue(checks.stream().allMatch(CheckItem::isSuccess), checks.toString());
        ManagerResult deployed = nodeManager.deployRepoNode(node, a -> { }, l -> { });
        assertTrue(deployed.isSuccess(), deployed.getMsg());
        File serverBin = work.resolve("kes/Server/bin").toFile();
        assertTrue(new File(serverBin, "sys_rman").isFile());

        // The record is found by its Server dir lying under the work dir; its id drives the
        // uninstall.
        RepoNodePersistenceObject po = nodeManager.getRepoNodes().stream()
                .filter(p -> p.getServerDir().startsWith(work.toString())).findFirst().orElseThrow(AssertionError::new);
        assertTrue(nodeManager.checkSavedRepoNode(loopback()).getData().stream().allMatch(CheckItem::isSuccess));
        DeployRepoNode again = new DeployRepoNode();
        again.setHost("127.0.0.1");
        again.setUser("root");
        again.setPassword(ROOT_PASSWORD);
        again.setDeployDir(node.getDeployDir());
        // A second deploy into the same dir on the same host must fail at least one check.
        assertFalse(nodeManager.checkDeployRepoNode(again).getData().stream().allMatch(CheckItem::isSuccess));

        UninstallRepoNode uninstall = new UninstallRepoNode();
        uninstall.setId(po.getId());
        uninstall.setSshPassword(ROOT_PASSWORD);
        // Uninstall is keyed only by the record id, plus the ssh password.
        assertTrue(nodeManager.uninstallRepoNode(uninstall, a -> { }, l -> { }).isSuccess());
        // The recorded Server dir is gone while the local server's sys_rman is left in place.
        assertFalse(work.resolve("kes/Server").toFile().exists());
        assertTrue(new File(KesDirUtils.getServerBinDir(), "sys_rman").isFile());
        assertFalse(nodeManager.getRepoNodes().stream().anyMatch(p -> p.getId().equals(po.getId())));
    }

    /**
     * The remote-store path against a host of its own: a node of stubs/cluster/nodes.sh (its own
     * /tmp and an empty server root), deployed at the default deploy dir, so the task lists it.
     * Root's ssh files are put back afterwards: the cross-host fix and the stand-in change them.
     */
    @Test
    void remoteStoreTaskOnANodeOfItsOwn() throws Exception {
        // Network prefix and state dir can be overridden from the environment; the node used is
        // address .2 on that prefix.
        String net = System.getenv().getOrDefault("STUBS_CLUSTER_NET", "127.0.4");
        String state = System.getenv().getOrDefault("STUBS_CLUSTER_DIR", "/var/tmp/stubs-cluster-bak");
        String host = net + ".2";
        Path saved = Files.createDirectories(work.resolve("ssh-saved"));
        // Backs up root's ssh dir, creating it first so the copy has a source, for the finally
        // block to put back.
        run(net, state, "bash", "-c", "mkdir -p -m 700 /root/.ssh && cp -a /root/.ssh \"$0\"", saved.toString());
        SysrmanBackupManager backupManager = SpringUtils.getBean(SysrmanBackupManager.class);
        TestInstances.Created inst = null;
        try {
            // Makes a root key pair only if none exists; the cross-host ssh fix uses root's ssh
            // files.
            run(net, state, "bash", "-c", "[ -f /root/.ssh/id_rsa ] || ssh-keygen -q -t rsa -N '' -f /root/.ssh/id_rsa");
            run(net, state, NODES_SH, "start", "1");
            inst = TestInstances.create("bak_remote", 55432);
            DeployRepoNode deploy = new DeployRepoNode();
            deploy.setHost(host);
            deploy.setUser("root");
            deploy.setPassword(ROOT_PASSWORD);
            deploy.setConnectType(ConnectTypeEnum.SSH);
            // The default deploy dir is what lets the task list this node.
            deploy.setDeployDir(SysrmanDefaultValue.getDefaultDeployDir());
            deploy.setDbZipPath(work.resolve("node-db.zip").toString());
            assertTrue(nodeManager.checkDeployRepoNode(deploy).getData().stream().allMatch(CheckItem::isSuccess));
            assertTrue(nodeManager.deployRepoNode(deploy, a -> { }, l -> { }).isSuccess());
            RepoNode node = loopback();
            node.setHost(host);
            assertTrue(nodeManager.checkSavedRepoNode(node).getData().stream().allMatch(CheckItem::isSuccess));

            Path conf = new File(inst.dataDir, "kingbase.conf").toPath();
            // Turns archiving on by replacing the setting's text, then restarts so the instance
            // runs with it.
            Files.write(conf, new String(Files.readAllBytes(conf)).replace("archive_mode = off", "archive_mode = on").getBytes());
            assertTrue(new LocalExec().exec(new String[]{KesDirUtils.getServerBinDir() + "sys_ctl", "restart",
                    "--kingbase-data", inst.dataDir}).isReturnOk());
            String ownerId = SpringUtils.getBean(InstancePersistence.class).getInstanceByDataDir(inst.dataDir)
                    .orElseThrow(AssertionError::new).getId();
            String repo = work.resolve("remote-repo").toString();
            // Reuses the single-instance params of the backup test, then switches them to a remote
            // store on the node.
            CreateBackupParams p = SysrmanBackupJobsTest.createParams(inst, ownerId, repo);
            p.setStoreType(StoreTypeEnum.REMOTE);
            p.setConnectType(ConnectTypeEnum.SSH);
            p.setOsUserName("root");
            // Unscheduled, so the task adds no crontab lines.
            p.setScheduled(false);
            p.setRepoNodes(Collections.singletonList(node));
            // The cross-host ssh fix runs before the checks, and every check must then pass.
            assertTrue(SpringUtils.getBean(SysrmanFixup.class).fixCrossHostSSH(p, l -> { }).isSuccess());
            List<CheckItem> checks = backupManager.checkBackupParams(p).getData();
            assertTrue(checks.stream().allMatch(CheckItem::isSuccess), checks.toString());

            ManagerResult created = backupManager.createBackup(p, a -> { }, l -> { });
            assertTrue(created.isSuccess(), created.getMsg());
            // The node's filesystem sits under its dir in the state dir, so the repository path
            // appears there.
            File nodeRepo = new File(state + "/node2" + repo);
            assertTrue(new File(nodeRepo, "backup").isDirectory());
            String backupId = backupManager.getBackups(ownerId).getData().get(0).getId();
            // Creating the task takes exactly one backup set, stored on the node.
            assertEquals(1, backupManager.getBackupSet(backupId).getData().getRecords().size());

            RemoveBackupParams remove = new RemoveBackupParams();
            remove.setBackupId(backupId);
            // Passing the node lets removal reach the remote repository as well as the local path.
            remove.setRemoteNodes(Collections.<RemoteNode>singletonList(node));
            assertTrue(backupManager.removeBackup(remove, l -> { }).isSuccess());
            assertFalse(nodeRepo.exists() || new File(repo).exists());

            UninstallRepoNode uninstall = new UninstallRepoNode();
            uninstall.setId(nodeManager.getRepoNodes().stream().filter(n -> host.equals(n.getHost()))
                    .findFirst().orElseThrow(AssertionError::new).getId());
            uninstall.setSshPassword(ROOT_PASSWORD);
            assertTrue(nodeManager.uninstallRepoNode(uninstall, a -> { }, l -> { }).isSuccess());
            // Uninstall removes the node's Server dir and leaves the local sys_rman in place.
            assertFalse(new File(state + "/node2/server-root/Server").exists());
            assertTrue(new File(KesDirUtils.getServerBinDir(), "sys_rman").isFile());
        } finally {
            if (inst != null) {
                TestInstances.remove(inst);
            }
            // Wipes the node and restores root's ssh dir even when a step above fails.
            run(net, state, NODES_SH, "wipe");
            run(net, state, "bash", "-c", "rm -rf /root/.ssh && cp -a \"$0\"/.ssh /root/.ssh", saved.toString());
        }
    }

    /**
     * Resolved against the working directory when the class loads, so runs need the project root
     * as working dir.
     */
    static final String NODES_SH = Paths.get("stubs", "cluster", "nodes.sh").toAbsolutePath().toString();

    /** Runs a command with the nodes' address bytes and state dir; fails on a non-zero exit. */
    static void run(String net, String state, String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("STUBS_CLUSTER_NET", net);
        pb.environment().put("STUBS_CLUSTER_DIR", state);
        Process proc = pb.start();
        // All output, with stderr merged in, is read before waiting, so a full pipe cannot block
        // the process. It is shown if the exit code is not 0.
        String out = new String(IOUtils.toByteArray(proc.getInputStream()));
        assertEquals(0, proc.waitFor(), String.join(" ", cmd) + ":\n" + out);
    }
}
