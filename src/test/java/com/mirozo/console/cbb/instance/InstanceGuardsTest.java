/*
 * Register, unregister and the guards of the create job, through the InstanceManager bean of the
 * real Spring context against the stand-in server: port in use, non-empty data directory,
 * duplicate and empty name, and a create that fails after initdb being offered and cleaned up.
 */
package com.mirozo.console.cbb.instance;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.exception.model.InstanceParamsException;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import static org.junit.jupiter.api.Assertions.*;

/**
 * All cases share one temporary root and the InstanceManager bean; each case uses its own
 * subdirectory and port (55402 to 55407), so cases do not depend on one another.
 */
class InstanceGuardsTest {

    /**
     * Used by the register case and dropped again in tearDown, whether or not that case reached
     * its own drop.
     */
    static final String REGISTERED = "inst_reg";
    static InstanceManager manager;
    static Path root;
    /**
     * Data directory of the cluster that initdb makes in setUp, outside the manager; only the
     * register case uses it.
     */
    static String regDir;

    @BeforeAll
    static void setUp() throws Exception {
        manager = SpringUtils.getBean(InstanceManager.class);
        root = Files.createTempDirectory("kc-guard-");
        // createTempDirectory makes an owner-only directory on POSIX; this grants read and
        // traverse to group and others, and it throws on a file system without POSIX attributes.
        Files.setPosixFilePermissions(root, PosixFilePermissions.fromString("rwxr-xr-x"));
        regDir = root.resolve("reg").toString();
        // an existing cluster made by the stand-in initdb outside the program
        File pw = root.resolve("pw").toFile();
        // The same password is given at registration, so the cluster and the register parameters
        // match.
        FileUtils.writeStringToFile(pw, "Reg_pw123", StandardCharsets.UTF_8);
        // KINGBASE_BIN_DIR must be set, or the command path starts with "null"; inheritIO sends
        // initdb's output to the test output.
        Process p = new ProcessBuilder(System.getenv("KINGBASE_BIN_DIR") + "/initdb", "--kingbase_data", regDir,
                "--dbmode", "pg", "--username", "system", "--auth-host", "scram-sha-256", "--pwfile", pw.getPath())
                .inheritIO().start();
        // A non-zero exit fails setUp, so no case in the class runs.
        assertEquals(0, p.waitFor());
    }

    @AfterAll
    static void tearDown() {
        // The result is ignored, because the register case may already have dropped the name.
        manager.dropInstancePersistence(REGISTERED);
        // The cluster is stopped only if it is running; the register case expects registration not
        // to start it.
        if (manager.isRunningDbInstance(regDir)) {
            InstanceParams p = new InstanceParams();
            p.setDataDir(regDir);
            manager.stopDBInstance(p);
        }
        // deleteQuietly removes the whole tree, including the registered cluster, and ignores
        // errors.
        FileUtils.deleteQuietly(root.toFile());
    }

    /**
     * The log directory is placed inside the data directory, so deleting the data directory
     * removes both.
     */
    private static CreateInstanceParams createParams(String name, String port, String dataDir) {
        CreateInstanceParams p = new CreateInstanceParams();
        p.setInstanceName(name);
        p.setPort(port);
        p.setDataDir(dataDir);
        p.setLogDir(dataDir + "/sys_log");
        p.setDbmode("pg");
        p.setUsername("system");
        p.setPassword("Test_pw123");
        p.setAuth("scram-sha-256");
        p.setEnableCi(false);
        return p;
    }

    /**
     * Both progress callbacks are discarded.
     */
    private static ManagerDataResult<InstanceResultData> create(CreateInstanceParams p) {
        return manager.createDbInstance(p, a -> { }, l -> { });
    }

    @Test
    void registerThenUnregisterKeepsTheDataDir() {
        RegisterInstanceParams p = new RegisterInstanceParams();
        p.setInstanceName(REGISTERED);
        p.setPort("55402");
        p.setDataDir(regDir);
        p.setUsername("system");
        p.setPassword("Reg_pw123");
        ManagerDataResult<InstanceResultData> result = manager.registerDbInstance(p, a -> { }, l -> { });
        assertTrue(result.isSuccess(), result.getMsg());
        // The listed entry must show operate "register" and the port that was given, which
        // separates it from a created instance.
        assertTrue(manager.getDbInstances().stream().anyMatch(i -> i.getInstanceName().equals(REGISTERED)
                && "register".equals(i.getOperate()) && "55402".equals(i.getPort())));
        assertFalse(manager.isRunningDbInstance(regDir));

        // Registering again throws instead of returning a failed result.
        assertThrows(InstanceParamsException.class, () -> manager.registerDbInstance(p, a -> { }, l -> { }));
        // a create under the registered name is refused before anything is made
        String other = root.resolve("dup").toString();
        // The duplicate name is refused before anything is made: the message names it and the
        // directory is never created.
        InstanceParamsException dup = assertThrows(InstanceParamsException.class,
                () -> create(createParams(REGISTERED, "55403", other)));
        assertTrue(dup.getMessage().contains(REGISTERED));
        assertFalse(new File(other).exists());

        // Dropping persistence removes only the list entry; kingbase.conf in the data directory
        // remains.
        assertTrue(manager.dropInstancePersistence(REGISTERED).isSuccess());
        assertTrue(new File(regDir, "kingbase.conf").isFile());
        assertFalse(manager.getDbInstances().stream().anyMatch(i -> i.getInstanceName().equals(REGISTERED)));
    }

    @Test
    void createRefusesAPortInUseAndAnEmptyName() throws Exception {
        String dataDir = root.resolve("busy").toString();
        // The socket holds 55404 for the length of the create call; try-with-resources releases it
        // afterwards.
        try (ServerSocket busy = new ServerSocket(55404)) {
            InstanceParamsException e = assertThrows(InstanceParamsException.class,
                    () -> create(createParams("inst_busy", "55404", dataDir)));
            assertTrue(e.getMessage().contains("55404"));
        }
        // An empty name is refused as well; after both refusals the data directory still does not
        // exist.
        assertThrows(InstanceParamsException.class, () -> create(createParams("", "55405", dataDir)));
        assertFalse(new File(dataDir).exists());
    }

    @Test
    void createRefusesANonEmptyDataDir() throws Exception {
        File dataDir = root.resolve("full").toFile();
        File kept = new File(dataDir, "keep.txt");
        // writeStringToFile creates the missing parent directory, so the data directory exists and
        // holds one file.
        FileUtils.writeStringToFile(kept, "x", StandardCharsets.UTF_8);
        assertFalse(manager.isEmptyDataDir(dataDir.getPath()));
        assertThrows(InstanceParamsException.class, () -> create(createParams("inst_full", "55406", dataDir.getPath())));
        // The refusal leaves the existing file in place.
        assertTrue(kept.isFile());
    }

    @Test
    void failedCreateIsOfferedForCleanUpAndCleanedUp() {
        String dataDir = root.resolve("fail").toString();
        CreateInstanceParams p = createParams("inst_fail", "55407", dataDir);
        // An invalid size makes the create fail after initdb has run, which is the case where the
        // directory is left behind.
        p.addKingbaseConfItem(new ConfItem("shared_buffers", "not_a_size"));
        // "case insensitive: yes" is handed to initdb as --enable-ci
        p.setEnableCi(true);
        StringBuilder log = new StringBuilder();
        // The log callback collects the command lines, so the initdb arguments can be checked.
        ManagerDataResult<InstanceResultData> result = manager.createDbInstance(p, a -> { }, log::append);
        // The leading space matches the flag only as a separate argument.
        assertTrue(log.toString().contains(" --enable-ci"), log.toString());
        assertFalse(result.isSuccess());
        assertNotNull(result.getMsg());
        // After the failure the directory is expected to exist but be empty, and the name is not
        // listed.
        assertTrue(new File(dataDir).isDirectory());
        assertTrue(manager.isEmptyDataDir(dataDir));
        assertFalse(manager.getDbInstances().stream().anyMatch(i -> i.getInstanceName().equals("inst_fail")));

        // Clean-up is given both the data and log directories; afterwards the data directory is
        // gone.
        assertTrue(manager.clearCreateFailInstance(dataDir, p.getLogDir()).isSuccess());
        assertFalse(new File(dataDir).exists());
    }
}
