/*
 * Repository-node jobs through the sysrman manager beans of the real Spring context, over SSH to
 * the loopback node (the stand-in sshd, root): deploy into a directory under /tmp, check the saved
 * node, a remote-store backup task that uses it, and uninstall, which must remove the recorded
 * Server directory and nothing else.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.kes.model.BackupSet;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.sysrman.enums.StoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanCheckKeys;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.model.UninstallRepoNode;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;
import com.mirozo.console.support.TestInstances;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SysrmanRepoNodeJobsTest {

    static final String ROOT_PASSWORD = "rootpw123";
    static Path work;
    static SysrmanRepoNodeManager nodeManager;

    @BeforeAll
    static void setUp() throws Exception {
        nodeManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
        work = Files.createTempDirectory("kc-bak-node-");
        new LocalExec().exec(new String[]{"chmod", "755", work.toString()});
    }

    @AfterAll
    static void tearDown() {
        new LocalExec().exec(new String[]{"rm", "-rf", work.toString()});
    }

    static RepoNode loopback() {
        RepoNode node = new RepoNode("root", "127.0.0.1");
        node.setPassword(ROOT_PASSWORD);
        node.setConnectType(ConnectTypeEnum.SSH);
        return node;
    }

    @Test
    void deployCheckAndUninstallUseTheRecordedServerDir() {
        DeployRepoNode node = new DeployRepoNode();
        node.setHost("127.0.0.1");
        node.setUser("root");
        node.setPassword(ROOT_PASSWORD);
        node.setConnectType(ConnectTypeEnum.SSH);
        node.setDeployDir(work.resolve("kes").toString());
        node.setDbZipPath(work.resolve("db.zip").toString());
        List<CheckItem> checks = nodeManager.checkDeployRepoNode(node).getData();
        assertTrue(checks.stream().allMatch(CheckItem::isSuccess), checks.toString());
        ManagerResult deployed = nodeManager.deployRepoNode(node, a -> { }, l -> { });
        assertTrue(deployed.isSuccess(), deployed.getMsg());
        File serverBin = work.resolve("kes/Server/bin").toFile();
        assertTrue(new File(serverBin, "sys_rman").isFile());

        RepoNodePersistenceObject po = nodeManager.getRepoNodes().stream()
                .filter(p -> p.getServerDir().startsWith(work.toString())).findFirst().orElseThrow(AssertionError::new);
        assertTrue(nodeManager.checkSavedRepoNode(loopback()).getData().stream().allMatch(CheckItem::isSuccess));
        DeployRepoNode again = new DeployRepoNode();
        again.setHost("127.0.0.1");
        again.setUser("root");
        again.setPassword(ROOT_PASSWORD);
        again.setDeployDir(node.getDeployDir());
        assertFalse(nodeManager.checkDeployRepoNode(again).getData().stream().allMatch(CheckItem::isSuccess));

        UninstallRepoNode uninstall = new UninstallRepoNode();
        uninstall.setId(po.getId());
        uninstall.setSshPassword(ROOT_PASSWORD);
        assertTrue(nodeManager.uninstallRepoNode(uninstall, a -> { }, l -> { }).isSuccess());
        assertFalse(work.resolve("kes/Server").toFile().exists());
        assertTrue(new File(KesDirUtils.getServerBinDir(), "sys_rman").isFile());
        assertFalse(nodeManager.getRepoNodes().stream().anyMatch(p -> p.getId().equals(po.getId())));
    }

    @Test
    void remoteStoreTaskOnTheLoopbackNode() throws Exception {
        SysrmanBackupManager backupManager = SpringUtils.getBean(SysrmanBackupManager.class);
        TestInstances.Created inst = TestInstances.create("bak_remote", 55432);
        try {
            Path conf = new File(inst.dataDir, "kingbase.conf").toPath();
            Files.write(conf, new String(Files.readAllBytes(conf)).replace("archive_mode = off", "archive_mode = on").getBytes());
            assertTrue(new LocalExec().exec(new String[]{KesDirUtils.getServerBinDir() + "sys_ctl", "restart",
                    "--kingbase-data", inst.dataDir}).isReturnOk());
            String ownerId = SpringUtils.getBean(InstancePersistence.class).getInstanceByDataDir(inst.dataDir)
                    .orElseThrow(AssertionError::new).getId();
            CreateBackupParams p = SysrmanBackupJobsTest.createParams(inst, ownerId, work.resolve("remote-repo").toString());
            p.setStoreType(StoreTypeEnum.REMOTE);
            p.setConnectType(ConnectTypeEnum.SSH);
            p.setOsUserName("root");
            p.setScheduled(false);
            p.setRepoNodes(Collections.singletonList(loopback()));
            List<CheckItem> checks = backupManager.checkBackupParams(p).getData();
            assertTrue(checks.stream().filter(c -> !SysrmanCheckKeys.CROSS_HOST_SSH.equals(c.getKey()))
                    .allMatch(CheckItem::isSuccess), checks.toString());

            ManagerResult created = backupManager.createBackup(p, a -> { }, l -> { });
            assertTrue(created.isSuccess(), created.getMsg());
            String backupId = backupManager.getBackups(ownerId).getData().get(0).getId();
            BackupSet set = backupManager.getBackupSet(backupId).getData();
            assertEquals(1, set.getRecords().size());

            RemoveBackupParams remove = new RemoveBackupParams();
            remove.setBackupId(backupId);
            remove.setRemoteNodes(Collections.<RemoteNode>singletonList(loopback()));
            assertTrue(backupManager.removeBackup(remove, l -> { }).isSuccess());
            assertFalse(work.resolve("remote-repo").toFile().exists());
        } finally {
            TestInstances.remove(inst);
        }
    }
}
