/*
 * Starts the program from KConsole.main in a child JVM with a home of its own: with --cli it
 * prints the banner and the operations menu, EXIT ends it with status 0 and its pid file is gone;
 * a pid file left by another process makes a second start stop before the menu with status 1
 * unless --allow-multiple-process is given.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class KConsoleStartTest {

    private static final String MENU = CLIResourceBundleUtils.getI18nStr("INSTANCE.MANAGER.TIP");
    private static final String REFUSED = "Error: exist running process. pid: 4242";

    private Path home;
    private File pidFile;

    @BeforeEach
    void newHome() throws Exception {
        home = Files.createTempDirectory("kc-home-");
        pidFile = home.resolve(".kconsole").resolve("kconsole.pid").toFile();
    }

    @AfterEach
    void removeHome() {
        FileUtils.deleteQuietly(home.toFile());
    }

    @Test
    void cliShowsBannerAndMenuAndExitEndsIt() throws Exception {
        String out = start(0, "--cli");
        assertTrue(out.contains("PID: "), out);
        assertTrue(out.contains(MENU), out);
        assertTrue(out.contains(CLIResourceBundleUtils.getI18nStr("OPERATE_ENUM.EXIT")), out);
        assertFalse(pidFile.exists());
    }

    @Test
    void secondStartIsRefusedByThePidFileUnlessAllowed() throws Exception {
        FileUtils.writeStringToFile(pidFile, "4242", StandardCharsets.UTF_8);
        String out = start(1, "--cli");
        assertTrue(out.contains(REFUSED), out);
        assertFalse(out.contains(MENU), out);
        assertTrue(pidFile.exists());

        out = start(0, "--cli", "--allow-multiple-process");
        assertFalse(out.contains(REFUSED), out);
        assertTrue(out.contains(MENU), out);
    }

    /**
     * Runs the program, answers the menu with its EXIT entry (6), checks its exit status and
     * returns stdout and stderr.
     */
    private String start(int status, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), KConsole.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write("6\n".getBytes(StandardCharsets.UTF_8));
        }
        String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(status, p.exitValue(), out);
        return out;
    }
}
