/*
 * Instance jobs through the InstanceManager bean of the real Spring context against the stand-in
 * server. One created instance is shared by the list, start/stop, update, rename, details and
 * service-script jobs; each test leaves it as it found it.
 */
package com.mirozo.console.cbb.instance;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.model.UpdateInstanceNameParams;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.support.TestInstances;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * setUp creates one instance on port 55400 and every case reuses it, so a case that stops, renames
 * or changes it puts it back before it ends.
 */
class InstanceManagerJobsTest {

    /**
     * Holds the name, port, directories and credentials that the helpers copy into request
     * parameters.
     */
    static TestInstances.Created inst;
    static InstanceManager manager;

    @BeforeAll
    static void setUp() throws Exception {
        manager = SpringUtils.getBean(InstanceManager.class);
        // If creation throws, inst stays null and tearDown skips removal.
        inst = TestInstances.create("inst_jobs", 55400);
    }

    @AfterAll
    static void tearDown() {
        if (inst != null) {
            TestInstances.remove(inst);
            // Removal must delete the data directory and the list entry.
            assertFalse(new File(inst.dataDir).exists());
            assertFalse(manager.getDbInstances().stream().anyMatch(i -> i.getInstanceName().equals(inst.name)));
        }
    }

    /**
     * The lookup uses the data directory, not the name, so it still finds the instance while it is
     * renamed; AssertionError is thrown if it is missing.
     */
    private static PersistenceInstance listed() {
        return manager.getDbInstances().stream().filter(i -> i.getDataDirectory().equals(inst.dataDir))
                .findFirst().orElseThrow(AssertionError::new);
    }

    /**
     * The common fields are filled on any InstanceParams subtype and the same object is returned,
     * so callers can cast it back to their subtype.
     */
    private static InstanceParams params(InstanceParams p) {
        p.setInstanceName(inst.name);
        p.setPort(inst.port);
        p.setDataDir(inst.dataDir);
        p.setLogDir(inst.logDir);
        p.setDbmode("pg");
        p.setUsername(inst.username);
        p.setPassword(inst.password);
        return p;
    }

    @Test
    void listShowsTheCreatedInstanceWithItsStatus() {
        PersistenceInstance i = listed();
        assertEquals(inst.name, i.getInstanceName());
        assertEquals(inst.port, i.getPort());
        // A created instance is listed with operate "create", in contrast to "register" in the
        // guards test.
        assertEquals("create", i.getOperate());
        assertTrue(i.isStart());
    }

    @Test
    void stopThenStart() {
        // The case ends with the instance running again, as the other cases expect.
        assertTrue(manager.stopDBInstance(params(new InstanceParams())).isSuccess());
        assertFalse(manager.isRunningDbInstance(inst.dataDir));
        assertFalse(listed().isStart());
        assertTrue(manager.startDBInstance(params(new InstanceParams())).isSuccess());
        assertTrue(manager.isRunningDbInstance(inst.dataDir));
    }

    @Test
    void detailsReadAuthAndConfBackFromTheFiles() {
        assertFalse(manager.getInstanceAuthParams(inst.dataDir).isEmpty());
        List<ConfItem> conf = manager.getInstanceConfParams("pg", inst.dataDir);
        // max_connections must have a non-empty real value read from the conf file.
        assertTrue(conf.stream().anyMatch(c -> c.getName().equals("max_connections") && !c.getRealValue().isEmpty()));
    }

    @Test
    void updateWritesConfAuthAndExtensions() throws Exception {
        // The cast holds because params returns the object it was given.
        UpdateInstanceParams p = (UpdateInstanceParams) params(new UpdateInstanceParams());
        p.addKingbaseConfItem(new ConfItem("work_mem", "8MB"));
        // The existing rules are sent along with the new row, so the update is given the whole
        // set.
        List<SysHbaConf> hba = manager.getInstanceAuthParams(inst.dataDir);
        SysHbaConf row = new SysHbaConf();
        row.setType("host");
        row.setDatabase("test");
        row.setUser("all");
        row.setAddress("127.0.0.2/32");
        row.setMethod("scram-sha-256");
        hba.add(row);
        hba.forEach(p::addSysHbaConfItem);
        // Extensions already installed are kept, and pg_trgm is added; it must be available for
        // the next assertion.
        List<Extension> exts = manager.getInstanceExtensions("pg", inst.dataDir).stream()
                .filter(e -> e.getInstalled() || e.getName().equals("pg_trgm")).collect(Collectors.toList());
        assertTrue(exts.stream().anyMatch(e -> e.getName().equals("pg_trgm")));
        exts.forEach(p::addExtension);
        // An active line after the commented one is updated too.
        Files.write(Paths.get(inst.dataDir, "kingbase.conf"), "work_mem = 16MB\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);

        // One update applies the conf item, the rules and the extension list.
        ManagerDataResult<?> result = manager.updateDbInstance(p, a -> { }, l -> { });
        assertTrue(result.isSuccess(), result.getMsg());
        assertEquals("8MB", manager.getInstanceConfParam("work_mem", inst.dataDir).get().getRealValue());
        // The appended active work_mem line must be gone from the file, not left to override the
        // new value.
        assertFalse(new String(Files.readAllBytes(Paths.get(inst.dataDir, "kingbase.conf")), StandardCharsets.UTF_8).contains("16MB"));
        assertTrue(new String(Files.readAllBytes(Paths.get(inst.dataDir, "sys_hba.conf")), StandardCharsets.UTF_8).contains("127.0.0.2/32"));
        assertTrue(listed().getExtensionNames().contains("pg_trgm"));
        // The instance is still running after the update.
        assertTrue(manager.isRunningDbInstance(inst.dataDir));

        // back lists the extensions without pg_trgm and has no conf items, so this update only
        // removes pg_trgm.
        UpdateInstanceParams back = (UpdateInstanceParams) params(new UpdateInstanceParams());
        exts.stream().filter(e -> !e.getName().equals("pg_trgm")).forEach(back::addExtension);
        assertTrue(manager.updateDbInstance(back, a -> { }, l -> { }).isSuccess());
        assertFalse(listed().getExtensionNames().contains("pg_trgm"));

        // A restart the server refuses fails the update; a valid value brings the instance back.
        back.addKingbaseConfItem(new ConfItem("work_mem", "abc"));
        // The refused restart leaves the instance stopped.
        assertFalse(manager.updateDbInstance(back, a -> { }, l -> { }).isSuccess());
        assertFalse(manager.isRunningDbInstance(inst.dataDir));
        // The invalid item is cleared first; otherwise "abc" would be sent again along with "4MB".
        back.getKingbaseConfItems().clear();
        back.addKingbaseConfItem(new ConfItem("work_mem", "4MB"));
        // A valid update starts the instance again; work_mem ends at 4MB.
        assertTrue(manager.updateDbInstance(back, a -> { }, l -> { }).isSuccess());
        assertTrue(manager.isRunningDbInstance(inst.dataDir));
    }

    @Test
    void renameAndDuplicateName() {
        UpdateInstanceNameParams p = new UpdateInstanceNameParams();
        p.setOldInstanceName(inst.name);
        p.setNewInstanceName(inst.name + "_x");
        // The rename is checked and then undone, so the other cases see the original name.
        assertTrue(manager.updateInstanceName(p).isSuccess());
        assertEquals(inst.name + "_x", listed().getInstanceName());
        p.setOldInstanceName(inst.name + "_x");
        p.setNewInstanceName(inst.name);
        assertTrue(manager.updateInstanceName(p).isSuccess());

        // The new name is the existing one again, but the old name is unknown, so the call fails
        // and names the unknown instance.
        p.setOldInstanceName("no_such_instance");
        ManagerDataResult<PersistenceInstance> missing = manager.updateInstanceName(p);
        assertFalse(missing.isSuccess());
        assertTrue(missing.getMsg().contains("no_such_instance"));
    }

    @Test
    void serviceScriptsAreRendered() throws Exception {
        ServiceInstanceParams p = (ServiceInstanceParams) params(new ServiceInstanceParams());
        // The service job writes a script at AppConfig's path for this name, and the script must
        // contain the data directory.
        assertTrue(manager.serviceDbInstance(p).isSuccess());
        String add = new String(Files.readAllBytes(Paths.get(AppConfig.getRootServiceShPath(inst.name))), StandardCharsets.UTF_8);
        assertTrue(add.contains(inst.dataDir));
        // Unservicing writes the removal script, after which the instance no longer counts as a
        // service.
        assertTrue(manager.unServiceDbInstance(p).isSuccess());
        assertTrue(new File(AppConfig.getRootUnServiceShPath(inst.name)).isFile());
        assertFalse(manager.isServiceDbInstance(inst.dataDir));
    }
}
