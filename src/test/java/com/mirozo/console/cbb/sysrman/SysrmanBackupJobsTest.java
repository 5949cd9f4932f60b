/*
 * Backup jobs of one single instance through the sysrman manager beans of the real Spring context,
 * against the stand-in sys_backup.sh and sys_rman (pgbackrest) and the user's crontab. The steps
 * build on each other in order: checks and their fixes, the backup user, the task with its first
 * backup, the schedule, manual backups, merge, expire, restores with recovery confirmed, and the
 * task's deletion.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.kes.enums.BackupMergeActionEnum;
import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;
import com.mirozo.console.cbb.common.kes.model.BackupSet;
import com.mirozo.console.cbb.common.kes.model.BackupSetRecord;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.InstanceTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.sysrman.enums.RestoreTablespaceEnum;
import com.mirozo.console.cbb.sysrman.enums.RestoreTypeEnum;
import com.mirozo.console.cbb.sysrman.manage.SysrmanCheckKeys;
import com.mirozo.console.cbb.sysrman.manage.SysrmanFixup;
import com.mirozo.console.cbb.sysrman.model.ChangeBackupTaskParams;
import com.mirozo.console.cbb.sysrman.model.ConfirmRecoverParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cbb.sysrman.model.CreateBackupUserParams;
import com.mirozo.console.cbb.sysrman.model.ExpireBackupParams;
import com.mirozo.console.cbb.sysrman.model.ManualBackupParams;
import com.mirozo.console.cbb.sysrman.model.MergeBackupParams;
import com.mirozo.console.cbb.sysrman.model.RemoveBackupParams;
import com.mirozo.console.cbb.sysrman.model.RestoreBackupParams;
import com.mirozo.console.cbb.sysrman.model.RestoreResult;
import com.mirozo.console.cbb.sysrman.model.ScheduleBackupParams;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.support.TestInstances;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The ordered steps share the static fields below. backupId is set in step 3 and read by every
 * later step and by tearDown.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SysrmanBackupJobsTest {

    static TestInstances.Created inst;
    static String ownerId;
    static String repoPath;
    /**
     * Null until the create-task step succeeds, which lets tearDown tell whether a task may exist.
     */
    static String backupId;
    static SysrmanBackupManager backupManager;
    static SysrmanRestoreManager restoreManager;

    @BeforeAll
    static void setUp() throws Exception {
        backupManager = SpringUtils.getBean(SysrmanBackupManager.class);
        restoreManager = SpringUtils.getBean(SysrmanRestoreManager.class);
        // Creates a test instance named bak_jobs on port 55431; tearDown removes it.
        inst = TestInstances.create("bak_jobs", 55431);
        // Backup tasks belong to the instance's stored id, found by its data dir. A missing record
        // throws AssertionError and fails setUp.
        ownerId = SpringUtils.getBean(InstancePersistence.class).getInstanceByDataDir(inst.dataDir)
                .orElseThrow(AssertionError::new).getId();
        // The temp dir is deleted at once, which leaves a unique path that does not exist yet. The
        // REPO_PATH check passes on it before the task creates the repository and fails
        // afterwards.
        Path dir = Files.createTempDirectory("kc-bak-repo-");
        Files.delete(dir);
        repoPath = dir.toString();
    }

    @AfterAll
    static void tearDown() throws Exception {
        // The task is removed only while it is still listed, so a run that stopped midway leaves
        // no repository or crontab entry behind.
        if (backupId != null && backupManager.getBackups(ownerId).getData().stream().anyMatch(b -> b.getId().equals(backupId))) {
            backupManager.removeBackup(backupParams(new RemoveBackupParams()), l -> { });
        }
        if (inst != null) {
            TestInstances.remove(inst);
        }
        // Also covers a repository path that was never created, since rm -rf ignores a missing
        // path.
        new LocalExec().exec(new String[]{"rm", "-rf", repoPath});
    }

    /**
     * Fills in the task id and the JVM's OS user, then returns the same object so it can be used
     * inline in a call.
     */
    static <T extends com.mirozo.console.cbb.sysrman.model.BackupParams> T backupParams(T p) {
        p.setBackupId(backupId);
        p.setOsUserName(System.getProperty("user.name"));
        return p;
    }

    /** The parameters the create-task pages build for the instance. */
    static CreateBackupParams createParams(String dbUser) {
        CreateBackupParams p = createParams(inst, ownerId, repoPath);
        p.setSingleDbUser(dbUser);
        return p;
    }

    /**
     * Shared with SysrmanRepoNodeJobsTest. Defaults are built first, then the single-instance
     * fields are set from the given instance, with its name as the stanza.
     */
    static CreateBackupParams createParams(TestInstances.Created inst, String ownerId, String repoPath) {
        CreateBackupParams p = CreateBackupParams.buildDefaultParams();
        p.setOwnerId(ownerId);
        p.setInstanceDataDir(inst.dataDir);
        p.setDbIp("127.0.0.1");
        p.setSingleDataDir(inst.dataDir);
        p.setSingleBinDir(KesDirUtils.getServerBinDir());
        p.setSingleDbPort(inst.port);
        p.setSingleDbUser(inst.username);
        p.setStanzaName(inst.name);
        p.setRepoPath(repoPath);
        return p;
    }

    static CheckItem item(List<CheckItem> items, String key) {
        // A check key missing from the list throws AssertionError, so the test fails instead of
        // reading a null.
        return items.stream().filter(i -> key.equals(i.getKey())).findFirst().orElseThrow(AssertionError::new);
    }

    static String crontab() {
        // The current OS user's crontab. Tests search it for the repo=<path> text that schedule
        // lines carry.
        return new LocalExec().exec(new String[]{"crontab", "-l"}).getContent();
    }

    static List<BackupSetRecord> sets() {
        // Fails when listing fails. Records are returned in list order, which the tests index by
        // position.
        ManagerDataResult<BackupSet> r = backupManager.getBackupSet(backupId);
        assertTrue(r.isSuccess(), r.getMsg());
        return r.getData().getRecords();
    }

    static void psql(String sql) {
        // Runs SQL as the instance user in database test and asserts success. Queries of the form
        // 1 / (condition)::int divide by zero when the condition is false, so they work as
        // assertions.
        assertTrue(new LocalExec().exec(new String[]{KesDirUtils.getServerBinDir() + "ksql", "-U", inst.username,
                "-p", inst.port, "-d", "test", "-c", sql}).isReturnOk(), sql);
    }

    @Test
    @Order(1)
    void failingChecksOfferFixesThatMakeThemPass() throws Exception {
        // A user whose local login needs a password.
        psql("create role pw_user login superuser password 'Pw_user123'");
        Path hba = new File(inst.dataDir, "sys_hba.conf").toPath();
        // The new password rule for pw_user is put first, ahead of the file's existing lines, and
        // the reload applies it.
        Files.write(hba, ("local all pw_user scram-sha-256\n" + new String(Files.readAllBytes(hba))).getBytes());
        psql("select pg_reload_conf()");

        // Before any fix: archiving is off and pw_user needs a password, both flagged as
        // auto-fixable. The repo path passes because it does not exist yet.
        List<CheckItem> items = backupManager.checkBackupParams(createParams("pw_user")).getData();
        CheckItem archive = item(items, SysrmanCheckKeys.ARCHIVE_MODE);
        CheckItem noPassword = item(items, SysrmanCheckKeys.DB_NO_PASSWORD_LOGIN);
        assertFalse(archive.isSuccess());
        assertTrue(archive.isCanAutoFix());
        assertFalse(noPassword.isSuccess());
        assertTrue(noPassword.isCanAutoFix());
        assertTrue(item(items, SysrmanCheckKeys.REPO_PATH).isSuccess());

        SysrmanFixup fixup = SpringUtils.getBean(SysrmanFixup.class);
        assertTrue(fixup.fixArchiveMode(inst.dataDir, l -> { }).isSuccess());
        assertTrue(fixup.fixDbUserNoPasswordLogin(inst.dataDir, "pw_user", l -> { }).isSuccess());
        // After both fixes the same params must pass every check.
        items = backupManager.checkBackupParams(createParams("pw_user")).getData();
        assertTrue(items.stream().allMatch(CheckItem::isSuccess), items.toString());
    }

    @Test
    @Order(2)
    void createBackupUserGivesAUserThatLogsInWithoutPassword() {
        CreateBackupUserParams p = new CreateBackupUserParams();
        p.setHost("127.0.0.1");
        p.setPort(inst.port);
        p.setDatabase("template1");
        p.setUsername(inst.username);
        p.setPassword("wrong");
        p.setBackupUser("bak_user");
        p.setBackupUserPassword("Bak_pw123");
        p.setDataDir(inst.dataDir);
        // Creating the backup user with a wrong admin password must fail; the correct password
        // follows.
        assertFalse(backupManager.createBackupUser(p, l -> { }).isSuccess());

        p.setPassword(inst.password);
        assertTrue(backupManager.createBackupUser(p, l -> { }).isSuccess());
        List<CheckItem> items = backupManager.checkBackupParams(createParams("bak_user")).getData();
        // The new backup user must log in without a password.
        assertTrue(item(items, SysrmanCheckKeys.DB_NO_PASSWORD_LOGIN).isSuccess());
    }

    @Test
    @Order(3)
    void createTaskMakesTheRepositoryTakesAFirstBackupAndSchedulesIt() {
        ManagerResult r = backupManager.createBackup(createParams(inst.username), a -> { }, l -> { });
        assertTrue(r.isSuccess(), r.getMsg());
        // The repository config is written into the repository, and none is left in the server bin
        // dir.
        assertTrue(new File(repoPath, "sys_rman.conf").isFile());
        assertFalse(new File(KesDirUtils.getServerBinDir(), "sys_backup.conf").exists());
        List<BackupPersistenceObject> tasks = backupManager.getBackups(ownerId).getData();
        assertEquals(1, tasks.size());
        // Saved for all later steps and for tearDown.
        backupId = tasks.get(0).getId();
        assertTrue(tasks.get(0).isScheduled());
        // A new task starts scheduled, so its crontab lines mention the repository.
        assertTrue(crontab().contains("repo=" + repoPath));

        List<BackupSetRecord> sets = sets();
        assertEquals(1, sets.size());
        // The first backup taken at creation is full.
        assertEquals(BackupTypeEnum.FULL, sets.get(0).getBackupType());

        List<CheckItem> items = backupManager.checkBackupParams(createParams(inst.username)).getData();
        // The repository now exists, so the same path is refused for a new task.
        assertFalse(item(items, SysrmanCheckKeys.REPO_PATH).isSuccess());
    }

    @Test
    @Order(4)
    void scheduleOffOnAndNewValuesChangeTheCrontab() {
        // scheduleBackup toggles. The task starts scheduled, so the first call removes the crontab
        // lines and the second puts them back.
        assertTrue(backupManager.scheduleBackup(backupParams(new ScheduleBackupParams()), l -> { }).isSuccess());
        assertFalse(crontab().contains("repo=" + repoPath));
        assertTrue(backupManager.scheduleBackup(backupParams(new ScheduleBackupParams()), l -> { }).isSuccess());
        assertTrue(crontab().contains("repo=" + repoPath));

        ChangeBackupTaskParams p = backupParams(new ChangeBackupTaskParams());
        p.setCrondDiffDays(2);
        p.setCrondDiffHour(5);
        assertTrue(backupManager.updateBackupTaskParams(p, l -> { }).isSuccess());
        List<String> lines = java.util.Arrays.stream(crontab().split("\n"))
                .filter(l -> l.contains("repo=" + repoPath)).collect(Collectors.toList());
        assertEquals(3, lines.size());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("0 5 */2 * * ") && l.contains("--type diff")), lines.toString());
        assertEquals(2, backupManager.getBackups(ownerId).getData().get(0).getCrondDiffDays());
    }

    @Test
    @Order(5)
    void manualBackupsMergeAndExpire() {
        // Adds a diff and then an incr on top of the first full backup.
        for (BackupTypeEnum type : new BackupTypeEnum[]{BackupTypeEnum.DIFF, BackupTypeEnum.INCR}) {
            ManualBackupParams p = backupParams(new ManualBackupParams());
            p.setBackupType(type);
            assertTrue(backupManager.manualBackup(p, l -> { }).isSuccess(), type.name());
        }
        List<BackupSetRecord> sets = sets();
        // Order is full, diff, incr, so the incr is at index 2.
        assertEquals(3, sets.size());
        assertEquals(BackupTypeEnum.DIFF, sets.get(1).getBackupType());
        BackupSetRecord incr = sets.get(2);
        assertEquals(BackupTypeEnum.INCR, incr.getBackupType());

        MergeBackupParams merge = backupParams(new MergeBackupParams());
        merge.setSet(incr.getId());
        merge.setMergeAction(BackupMergeActionEnum.MERGE_AND_DELETE);
        // MERGE_AND_DELETE replaces the incr with a full set that references nothing. The count
        // stays at 3 and the incr's id disappears.
        assertTrue(backupManager.mergeBackup(merge, l -> { }).isSuccess());
        sets = sets();
        assertEquals(3, sets.size());
        assertFalse(sets.stream().anyMatch(s -> s.getId().equals(incr.getId())));
        BackupSetRecord merged = sets.get(2);
        assertEquals(BackupTypeEnum.FULL, merged.getBackupType());
        assertTrue(merged.getBackupReferenceList().isEmpty());

        ExpireBackupParams clear = backupParams(new ExpireBackupParams());
        // Expiring the diff at index 1 by id leaves 2 sets.
        clear.setBackupSetId(sets.get(1).getId());
        assertTrue(backupManager.expireBackup(clear, l -> { }).isSuccess());
        assertEquals(2, sets().size());
        ExpireBackupParams retention = backupParams(new ExpireBackupParams());
        // Keeping one full set drops the older full: of [full, merged full], only the merged one
        // remains.
        retention.setRetentionFull(1);
        assertTrue(backupManager.expireBackup(retention, l -> { }).isSuccess());
        sets = sets();
        assertEquals(1, sets.size());
        assertEquals(merged.getId(), sets.get(0).getId());
    }

    static RestoreResult restore(RestoreBackupParams p) {
        InstanceParams stop = new InstanceParams();
        stop.setDataDir(inst.dataDir);
        stop.setPort(inst.port);
        stop.setInstanceName(inst.name);
        // The instance is stopped first, and all restore checks must then pass before restoring
        // with restart.
        SpringUtils.getBean(InstanceManager.class).stopDBInstance(stop);
        p.setBackupId(backupId);
        p.setRestart(true);
        assertTrue(restoreManager.checkRestoreParams(p).getData().stream().allMatch(CheckItem::isSuccess));
        ManagerDataResult<RestoreResult> r = restoreManager.restoreBackup(p, a -> { }, l -> { });
        assertTrue(r.isSuccess(), r.getMsg());
        return r.getData();
    }

    static void confirm() {
        ConfirmRecoverParams c = new ConfirmRecoverParams();
        c.setInstanceId(ownerId);
        c.setInstanceType(InstanceTypeEnum.SINGLE);
        c.setUser(inst.username);
        c.setPassword(inst.password);
        assertTrue(restoreManager.confirmRecover(c, l -> { }).isSuccess());
        // Fails by division by zero while the instance is still in recovery.
        psql("select 1 / (not pg_is_in_recovery())::int");
    }

    @Test
    @Order(6)
    void restoreToTheNewestStateToATimeAndToASet() throws Exception {
        psql("create table marks(n int)");
        psql("insert into marks values (1)");
        ManualBackupParams incr = backupParams(new ManualBackupParams());
        incr.setBackupType(BackupTypeEnum.INCR);
        assertTrue(backupManager.manualBackup(incr, l -> { }).isSuccess());
        // One-second sleeps on both sides put the second-precision time strictly between the two
        // inserts, so a time restore keeps row 1 and drops row 2.
        Thread.sleep(1100);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Thread.sleep(1100);
        psql("insert into marks values (2)");
        // Switches WAL so the segment holding row 2 is archived and a newest-state restore can
        // replay it.
        psql("select pg_switch_wal()");

        // The default restore goes to the newest state and comes up started with both rows.
        assertEquals(InstanceStatusEnum.START, restore(new RestoreBackupParams()).getInstanceStatus());
        psql("select 1 / (count(*) = 2)::int from marks");

        RestoreBackupParams toTime = new RestoreBackupParams();
        toTime.setRestoreType(RestoreTypeEnum.TIME);
        toTime.setTime(time);
        toTime.setRestoreTablespace(RestoreTablespaceEnum.ALL);
        // All tablespaces are restored into a dir beside the repository.
        toTime.setRedirectDir(repoPath + "-ts");
        // A point-in-time restore stays in RECOVERED until confirmed; after that only row 1 is
        // present.
        assertEquals(InstanceStatusEnum.RECOVERED, restore(toTime).getInstanceStatus());
        confirm();
        psql("select 1 / (count(*) = 1)::int from marks");

        RestoreBackupParams toSet = new RestoreBackupParams();
        toSet.setRestoreType(RestoreTypeEnum.SET);
        // Restores to the first listed set, which is again left in RECOVERED and confirmed.
        toSet.setSet(sets().get(0).getId());
        assertEquals(InstanceStatusEnum.RECOVERED, restore(toSet).getInstanceStatus());
        confirm();
    }

    @Test
    @Order(7)
    void deleteTaskRemovesRepositoryScheduleAndRecord() {
        // Deleting the task must remove its repository, its crontab lines and its record.
        assertTrue(backupManager.removeBackup(backupParams(new RemoveBackupParams()), l -> { }).isSuccess());
        assertFalse(new File(repoPath).exists());
        assertFalse(crontab().contains("repo=" + repoPath));
        assertTrue(backupManager.getBackups(ownerId).getData().isEmpty());
    }
}
