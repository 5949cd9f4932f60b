/*
 * Test support shared by the tests of several areas: creates a started database instance through
 * InstanceManager.createDbInstance (the parameters the CLI create guide builds) in a fresh
 * world-traversable directory under /tmp, and removes it again through dropDbInstance, which stops
 * the server and deletes its directories.
 */
package com.mirozo.console.support;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.DropInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

public final class TestInstances {

    public static final String USERNAME = "system";
    public static final String PASSWORD = "Test_pw123";

    private TestInstances() {
    }

    /** A created instance: what callers need to reach it and to drop it. */
    public static final class Created {
        public final String name;
        public final String port;
        public final String dataDir;
        public final String logDir;
        public final String username = USERNAME;
        public final String password = PASSWORD;
        final Path root;

        Created(String name, String port, Path root) {
            this.name = name;
            this.port = port;
            this.root = root;
            this.dataDir = root.resolve("data").toString();
            this.logDir = new File(dataDir, "sys_log").getPath();
        }
    }

    /** Creates and starts an instance named name on port; throws if the manager reports a failure. */
    public static Created create(String name, int port) throws IOException {
        Path root = Files.createTempDirectory("kc-inst-");
        Files.setPosixFilePermissions(root, PosixFilePermissions.fromString("rwxr-xr-x"));
        Created created = new Created(name, String.valueOf(port), root);
        CreateInstanceParams params = new CreateInstanceParams();
        params.setInstanceName(name);
        params.setPort(created.port);
        params.setDataDir(created.dataDir);
        params.setLogDir(created.logDir);
        params.setDbmode("pg");
        params.setUsername(USERNAME);
        params.setPassword(PASSWORD);
        params.setAuth("scram-sha-256");
        params.setEnableCi(false);
        ManagerDataResult<InstanceResultData> result =
                SpringUtils.getBean(InstanceManager.class).createDbInstance(params, a -> { }, l -> { });
        if (!result.isSuccess()) {
            remove(created);
            throw new IllegalStateException("create " + name + " failed: " + result.getMsg());
        }
        return created;
    }

    /** Stops and drops the instance, then deletes what is left of its temporary directory. */
    public static void remove(Created created) {
        DropInstanceParams params = new DropInstanceParams();
        params.setInstanceName(created.name);
        params.setPort(created.port);
        params.setDataDir(created.dataDir);
        params.setLogDir(created.logDir);
        SpringUtils.getBean(InstanceManager.class).dropDbInstance(params, a -> { }, l -> { });
        org.apache.commons.io.FileUtils.deleteQuietly(created.root.toFile());
    }
}
