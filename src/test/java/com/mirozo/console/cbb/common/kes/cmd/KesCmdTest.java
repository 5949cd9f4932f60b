/*
 * The server tool wrappers: initdb and sys_ctl command lines as LocalExec runs them (a bin dir of
 * scripts that echo their arguments shows what the program receives), and KingbaseCmdParser on the
 * server binary's version and licence-check output.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KesCmdTest {

    /**
     * Created once before all tests and deleted after them, so every test shares the same pair of
     * echo scripts.
     */
    private static Path binDir;

    /**
     * The wrappers get this path with its trailing slash, and assertRan strips exactly
     * bin.length() characters from the recorded command, leaving for example "sys_ctl start
     * --kingbase-data /tmp/kes_data".
     */
    private static String bin;

    @BeforeAll
    static void echoBinDir() throws IOException {
        binDir = Files.createTempDirectory("kescmd");
        for (String tool : new String[]{"initdb", "sys_ctl"}) {
            File script = binDir.resolve(tool).toFile();
            // Each script prints its arguments joined by single spaces, so the output shows
            // exactly what the program received.
            FileUtils.writeStringToFile(script, "#!/bin/sh\necho \"$@\"\n", StandardCharsets.UTF_8);
            // A script that cannot be made executable fails here, before any test tries to run it.
            assertTrue(script.setExecutable(true));
        }
        bin = binDir + "/";
    }

    @AfterAll
    static void removeBinDir() throws IOException {
        FileUtils.deleteDirectory(binDir.toFile());
    }

    /**
     * Example: for "sys_ctl start --kingbase-data /tmp/kes_data", the command must equal that text
     * after bin, and the echoed output must equal "start --kingbase-data /tmp/kes_data". A failed
     * run reports its full output as the message.
     */
    private static void assertRan(String args, ExecResult result) {
        assertTrue(result.isReturnOk(), result.getAllContent());
        assertEquals(args, result.getCmd().substring(bin.length()));
        // each option and its value reach the program as separate arguments
        assertEquals(args.substring(args.indexOf(' ') + 1), result.getContent().trim());
    }

    @Test
    void initdbLineLeavesOutBlankOptions() {
        InitDbCmdOptions options = new InitDbCmdOptions();
        options.setKingbaseData("/tmp/kes_data");
        options.setDbMode("oracle");
        options.setBlockSize("8");
        options.setUsername("system");
        // The empty ssoname is absent from the expected line, so blank options are dropped rather
        // than passed as empty values.
        options.setSsoname("");
        options.setAuthHost("scram-sha-256");
        options.setPwfile("/tmp/pwfile");
        options.setEncoding("UTF8");
        // A true flag becomes the bare option --enable-ci with no value after it.
        options.setEnableCI(true);
        ExecResult result = new InitDbCmd(SpringUtils.getBean(LocalExec.class)).initdb(bin, options);
        // The test never sets --auth-local, yet the expected line carries "--auth-local trust"
        // right after --auth-host.
        assertRan("initdb --kingbase_data /tmp/kes_data --dbmode oracle --block-size 8 --username system"
                + " --auth-host scram-sha-256 --auth-local trust --pwfile /tmp/pwfile --encoding UTF8 --enable-ci", result);
    }

    @Test
    void sysctlLinesPutTheActionBeforeTheOptions() {
        SysctlCmd sysctl = new SysctlCmd(SpringUtils.getBean(LocalExec.class));
        // The action comes right after the tool name, before --kingbase-data.
        assertRan("sys_ctl start --kingbase-data /tmp/kes_data", sysctl.start(bin, "/tmp/kes_data"));

        SysctlCmdOptions options = new SysctlCmdOptions();
        options.setKingbaseData("/tmp/kes_data");
        options.setLicenseFile("/tmp/license.dat");
        options.setServiceName("kingbased-0a1b2c");
        // The licence file and service name use the short flags -L and -N, after the data
        // directory.
        assertRan("sys_ctl reload_license --kingbase-data /tmp/kes_data -L /tmp/license.dat -N kingbased-0a1b2c",
                sysctl.reloadLicense(bin, options));
    }

    @Test
    void versionGivesTheLicenceFormat() {
        // Only the version token is kept, with the tool name and the trailing newline dropped.
        assertEquals("V009R004C012", KingbaseCmdParser.parseVersion("kingbase (server) V009R004C012\n"));
        // The two cases pin the mapping: R004 gives "300" and R002 gives "400".
        assertEquals("300", KingbaseCmdParser.parseLicenseVersion("kingbase (server) V009R004C012"));
        assertEquals("400", KingbaseCmdParser.parseLicenseVersion("kingbase (server) V009R002C014"));
    }

    @Test
    void checkLicenseSuccessCarriesTheExpiry() {
        // The blank line between the two output lines does not stop the expiry date from being
        // read.
        CheckLicenseResult result = KingbaseCmdParser.parseCheckLicense("Checking license file: /tmp/license.dat\n\n"
                + "Check successfully. license file will expire in 2026-04-19.");
        assertTrue(result.isValid());
        assertFalse(result.isNeverExpire());
        assertEquals("2026-04-19", result.getExpire());
        // With no warning block, the disabled items come back as an empty list, not null.
        assertEquals(Collections.emptyList(), result.getDisabledItems());
    }

    @Test
    void checkLicenseFailureCarriesTheReason() {
        CheckLicenseResult result = KingbaseCmdParser.parseCheckLicense("Checking license file: /tmp/license.dat\n"
                + "Check failed. License file expired.");
        assertFalse(result.isValid());
        assertEquals("License file expired.", result.getMessage());
        // Output with no "Check" line at all counts as invalid.
        assertFalse(KingbaseCmdParser.parseCheckLicense("FATAL: could not read license\n").isValid());
    }

    @Test
    void checkLicenseWarningListsTheDisabledItems() {
        CheckLicenseResult result = KingbaseCmdParser.parseCheckLicense("Checking license file: /tmp/license.dat\n"
                + "Check successfully. license will never expires.\n"
                + "Warning:\n"
                + "    Psync\n"
                + "    hot standby\n"
                + "These controls are disabled in the current license file.\n"
                + "Reload successfully. ");
        assertTrue(result.isValid());
        assertTrue(result.isNeverExpire());
        // The indented lines between "Warning:" and the closing sentence become the items, trimmed
        // of their leading spaces.
        assertEquals(Arrays.asList("Psync", "hot standby"), result.getDisabledItems());
        // The lines after the items are joined with no separator, and the trailing space is kept.
        assertEquals("These controls are disabled in the current license file.Reload successfully. ", result.getMessage());
    }
}
