/*
 * securecmdd jobs through the SecurecmddManager bean of the real Spring context against the
 * loopback node (the stand-in sshd on 127.0.0.1:22, root and kctest) and the stand-in package that
 * stubs/securecmdd/build.sh writes beside the program, accepting this run's key: deploy as root,
 * list, stop/start, check a saved node, uninstall; deploy as a user, register that running daemon
 * found by its port, remove the record; and the checks that refuse a wrong password, a busy port,
 * a second deploy and an unreachable daemon.
 */
package com.mirozo.console.cbb.securecmdd;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.enums.UserTypeEnum;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.FindSecurecmddDirParams;
import com.mirozo.console.cbb.securecmdd.model.RegisterSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddDetail;
import com.mirozo.console.cbb.securecmdd.model.StartSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.StopSecurecmddParams;
import com.mirozo.console.cbb.securecmdd.model.UninstallSecurecmddParams;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecurecmddManagerJobsTest {

    static final String HOST = "127.0.0.1";
    static final String ROOT_PASSWORD = "rootpw123";
    static final String USER = "kctest";
    static final String USER_PASSWORD = "kctest123";
    /**
     * Two separate ports let the root daemon and the user daemon listen at the same time. tearDown
     * finds leftover daemons by probing exactly these two ports.
     */
    static final int ROOT_PORT = 8891;
    static final int USER_PORT = 8892;
    /**
     * Install dirs the deploys are expected to create. Records keep the bin dir with a trailing
     * slash, while findSecurecmddDir returns it without one.
     */
    static final String ROOT_DIR = "/root/cluster/securecmdd_1.1";
    static final String USER_DIR = "/home/kctest/cluster/securecmdd_1.1";

    /**
     * Taken once from the Spring context in setUp and shared by every test.
     */
    static SecurecmddManager manager;

    @BeforeAll
    static void setUp() throws Exception {
        manager = SpringUtils.getBean(SecurecmddManager.class);
        // Builds the package at the default zip path where deploy looks for it, passing the JVM
        // user's home. sh asserts exit code 0, so a failed build fails setUp and with it every
        // test.
        sh("bash", "stubs/securecmdd/build.sh", "-o", AppConfig.getDefaultScmdZipPath(),
                "--home", System.getProperty("user.home"));
        // Records live as JSON files in this dir, so wiping it first means node(port) sees only
        // what these tests create.
        FileUtils.deleteDirectory(new File(AppConfig.getAppDataDir(), "securecmdd"));
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Only the daemons still listening on this test's ports (root's, whose record the register
        // test removed, or any a failed test left) are uninstalled, then empty dirs go.
        sh("bash", "-c", "ss -Hltn 'sport = :" + ROOT_PORT + "' | grep -q . && " + ROOT_DIR + "/bin/sys_HAscmdd.sh uninstall"
                + " && rm -rf " + ROOT_DIR + "; ss -Hltn 'sport = :" + USER_PORT + "' | grep -q . && su " + USER
                + " -c '" + USER_DIR + "/bin/sys_HAscmdd.sh uninstall' && rm -rf " + USER_DIR + ";"
                + " rmdir /root/cluster /home/kctest/cluster /opt/kes/etc/kctest /opt/kes/etc /opt/kes 2>/dev/null; true");
        // Clears any records a failed test left, after the daemons themselves are gone.
        FileUtils.deleteDirectory(new File(AppConfig.getAppDataDir(), "securecmdd"));
    }

    @Test
    @Order(1)
    void deployAsRootStartsAndRecordsTheNode() {
        // A ROOT deploy leaves user and password unset; only the root password and port are
        // filled.
        DeploySecurecmddParams params = deployParams(UserTypeEnum.ROOT, ROOT_PORT);
        // An empty check list is the passing case. The refusal tests below read the first failing
        // item at index 0.
        assertEquals(0, manager.checkDeploy(params).getData().size());
        // Both callbacks discard progress output; only the returned result is asserted.
        ManagerResult result = manager.deploy(params, a -> { }, l -> { });
        // The manager's message becomes the assertion text, so a failed deploy reports why.
        assertTrue(result.isSuccess(), result.getMsg());
        SecurecmddDetail node = node(ROOT_PORT);
        assertEquals(InstanceStatusEnum.START, node.getStatus());
        assertEquals("root", node.getUser());
        assertEquals("deploy", node.getFromType());
        assertEquals(ROOT_DIR + "/bin/", node.getBinDir());
    }

    @Test
    @Order(2)
    void registerFindsTheRunningDaemonsDirAndRemoveDropsOnlyRegisteredRecords() {
        RegisterSecurecmddParams params = new RegisterSecurecmddParams();
        params.setHost(HOST);
        params.setUser("root");
        params.setScmdPort(ROOT_PORT);
        params.setRemark("registered by the test");
        FindSecurecmddDirParams find = new FindSecurecmddDirParams();
        find.setHost(HOST);
        find.setUser("root");
        find.setScmdPort(ROOT_PORT);
        // on the loopback node the console's own connection to the port must not be taken for it
        ManagerDataResult<String> dir = manager.findSecurecmddDir(find);
        assertEquals(ROOT_DIR + "/bin", dir.getData());
        // The dir is passed on without a trailing slash, and the record at the end of the test
        // shows it stored with one.
        params.setBinDir(dir.getData());

        // The id is read before the record file is deleted, because it names that file.
        String deployedId = node(ROOT_PORT).getId();
        // While the deployed record exists, registering the same daemon is refused with
        // ALREADY_SAVED.
        assertEquals("SECURECMDD.ERROR.ALREADY_SAVED", manager.register(params).getErrorCode());
        // A record of fromType deploy cannot be removed this way; only registered records can.
        assertFalse(manager.remove(deployedId).isSuccess());
        // as if another console had deployed it: this one has no record of the daemon
        new File(AppConfig.getAppDataDir(), "securecmdd/" + deployedId + ".json").delete();

        // With the file gone the daemon is unknown, so register now succeeds and records it with
        // fromType register.
        assertTrue(manager.register(params).isSuccess());
        SecurecmddDetail node = node(ROOT_PORT);
        assertEquals("register", node.getFromType());
        assertEquals(ROOT_DIR + "/bin/", node.getBinDir());
        assertEquals(InstanceStatusEnum.START, node.getStatus());
        // The registered record is removed but the daemon keeps running, which is why tearDown
        // still uninstalls root's daemon by port.
        assertTrue(manager.remove(node.getId()).isSuccess());
        assertNull(node(ROOT_PORT));
    }

    @Test
    @Order(3)
    void deployAsUserRunsRootInitAndASecondDeployIsRefused() {
        // GENERAL fills in the kctest login and password on top of the root password.
        DeploySecurecmddParams params = deployParams(UserTypeEnum.GENERAL, USER_PORT);
        assertEquals(0, manager.checkDeploy(params).getData().size());
        ManagerResult result = manager.deploy(params, a -> { }, l -> { });
        assertTrue(result.isSuccess(), result.getMsg());
        SecurecmddDetail node = node(USER_PORT);
        assertEquals(InstanceStatusEnum.START, node.getStatus());
        assertEquals(USER, node.getUser());
        assertEquals(USER_DIR + "/bin/", node.getBinDir());

        // Same user on port 8893: the user already runs a daemon on 8892, so the first failing
        // item is OTHER_PORT_SERVICE rather than a port clash.
        List<CheckItem> again = manager.checkDeploy(deployParams(UserTypeEnum.GENERAL, USER_PORT + 1)).getData();
        assertEquals("SECURECMDD.CHECK_ITEM.OTHER_PORT_SERVICE", again.get(0).getKey());
    }

    @Test
    @Order(4)
    void stopAndStartChangeTheListedStatus() {
        // The id comes from the live listing, so this depends on the deploy in the test before.
        String id = node(USER_PORT).getId();
        StopSecurecmddParams stop = new StopSecurecmddParams();
        stop.setId(id);
        // Stop and start log in over ssh on port 22 as the daemon's owner, using that user's
        // password.
        stop.setSshPort(22);
        stop.setSshPassword(USER_PASSWORD);
        assertTrue(manager.stop(stop, l -> { }).isSuccess());
        // The listing is read again after the stop, so the status reflects the change rather than
        // a cached node.
        assertEquals(InstanceStatusEnum.STOP, node(USER_PORT).getStatus());
        StartSecurecmddParams start = new StartSecurecmddParams();
        start.setId(id);
        start.setSshPort(22);
        start.setSshPassword(USER_PASSWORD);
        assertTrue(manager.start(start, l -> { }).isSuccess());
        assertEquals(InstanceStatusEnum.START, node(USER_PORT).getStatus());
    }

    @Test
    @Order(5)
    void checkSavedNodeReachesTheDaemonAndItsDir() {
        // Expects exactly two checks, the daemon connection and its dir, and both must pass.
        List<CheckItem> items = manager.checkSavedSecurecmdd(node(USER_PORT).getId()).getData();
        assertEquals(2, items.size());
        assertTrue(items.stream().allMatch(CheckItem::isSuccess));
    }

    @Test
    @Order(6)
    void uninstallStopsRemovesTheDirAndTheRecord() {
        UninstallSecurecmddParams params = new UninstallSecurecmddParams();
        params.setId(node(USER_PORT).getId());
        params.setSshPort(22);
        params.setSshPassword(USER_PASSWORD);
        // Uninstall stops the daemon before removing it, so afterwards nothing listens on
        // USER_PORT and tearDown skips it.
        assertTrue(manager.uninstall(params, l -> { }).isSuccess());
        assertNull(node(USER_PORT));
        assertFalse(new File(USER_DIR).exists());
        // The per-user config outside the install dir must be removed as well.
        assertFalse(new File("/opt/kes/etc/kctest/securecmdd_config").exists());
    }

    @Test
    void wrongSshOrRootPasswordFailsTheLoginChecks() {
        // Port 8893 is free, so only the login checks can fail.
        DeploySecurecmddParams params = deployParams(UserTypeEnum.GENERAL, 8893);
        params.setPassword("wrong");
        // With a wrong ssh password the first failing item is the ssh connection, carrying the
        // auth error key.
        CheckItem item = manager.checkDeploy(params).getData().get(0);
        assertEquals("CHECK_ITEM.CONNECT_SSH", item.getKey());
        assertEquals("ERROR.CONNECT_FAILED_AUTH", item.getErrorKey());

        params.setPassword(USER_PASSWORD);
        // Once the ssh login is right, the wrong root password becomes the first failure.
        params.setRootPassword("wrong");
        assertEquals("SECURECMDD.CHECK_ITEM.ROOT_PASSWORD", manager.checkDeploy(params).getData().get(0).getKey());
    }

    @Test
    void busyPortIsRefused() {
        // Port 22 is held by sshd, so the securecmdd port check fails first even for a root
        // deploy.
        List<CheckItem> items = manager.checkDeploy(deployParams(UserTypeEnum.ROOT, 22)).getData();
        assertEquals("SECURECMDD.CHECK_ITEM.SECURECMDD_PORT", items.get(0).getKey());
    }

    @Test
    void unreachableDaemonIsNotRegistered() {
        RegisterSecurecmddParams params = new RegisterSecurecmddParams();
        params.setHost(HOST);
        params.setUser(USER);
        // Nothing listens on 8899, so register fails its connection check and writes no record.
        params.setScmdPort(8899);
        params.setBinDir(USER_DIR + "/bin");
        ManagerResult result = manager.register(params);
        assertEquals("CHECK_ITEM.CONNECT_SECURECMDD", result.getErrorCode());
        assertNull(node(8899));
    }

    /**
     * Shared builder for deploy params. Only GENERAL sets user and password, and every call sets
     * the root password and port.
     */
    static DeploySecurecmddParams deployParams(UserTypeEnum type, int port) {
        DeploySecurecmddParams params = new DeploySecurecmddParams();
        params.setHost(HOST);
        params.setUserType(type);
        if (type == UserTypeEnum.GENERAL) {
            params.setUser(USER);
            params.setPassword(USER_PASSWORD);
        }
        params.setRootPassword(ROOT_PASSWORD);
        params.setScmdPort(port);
        return params;
    }

    static SecurecmddDetail node(int port) {
        // Returns the first listed node on the port, or null when there is none; the removal
        // asserts depend on that null.
        return manager.getSecurecmddNodes().stream().filter(n -> n.getScmdPort() == port).findFirst().orElse(null);
    }

    static void sh(String... cmd) throws Exception {
        // inheritIO sends the script's output to the test log. Waiting for the exit code and
        // asserting 0 makes any failing shell step fail the caller.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
