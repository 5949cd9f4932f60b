/*
 * The create wizard's process page when the create fails after initdb (the server cannot start with
 * max_connections below the reserved connections): the worker's failure reaches the page, which
 * enables its buttons again, relabels Run as "Run again" and records the directories for the
 * clean-up offered on exit.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.FailInstance;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateProcessPage;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class InstanceCreateProcessPageTest {

    @Test
    void failedCreateReEnablesTheWizardAndIsOfferedForCleanUp() throws Exception {
        Path root = Files.createTempDirectory("kc-page-");
        // Sets the temporary root to rwxr-xr-x before the data and log directories are placed
        // under it.
        Files.setPosixFilePermissions(root, PosixFilePermissions.fromString("rwxr-xr-x"));
        InstanceCreateModel model = new InstanceCreateModel();
        CreateInstanceParams p = model.getInstanceParams();
        p.setInstanceName("inst_page_fail");
        p.setPort("55410");
        p.setDataDir(root.resolve("data").toString());
        p.setLogDir(root.resolve("data/sys_log").toString());
        p.setDbmode("pg");
        p.setUsername("system");
        p.setPassword("Test_pw123");
        p.setAuth("scram-sha-256");
        p.setEnableCi(false);
        // Passed to the create as a configuration item, so initdb itself completes and the failure
        // comes later, when the server starts.
        p.addKingbaseConfItem(new ConfItem("max_connections", "1"));
        AbstractProcessPage page = new InstanceCreateProcessPage(model);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // onActive and getActions run before onExec, in one EDT task. onExec starts the
                // create worker, whose end re-enables doneBtn.
                page.onActive(null);
                page.getActions();
                page.onExec(null);
            });
            // Waits up to about 60 s (600 × 100 ms). Each round disposes any showing dialog so the
            // worker's modal error dialog cannot hold it up.
            for (int i = 0; i < 600 && !page.doneBtn.isEnabled(); i++) {
                // the worker reports the failure in a modal error dialog first
                SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows())
                        .filter(w -> w instanceof Dialog && w.isShowing()).forEach(Window::dispose));
                Thread.sleep(100);
            }
            assertTrue(page.doneBtn.isEnabled());
            assertEquals(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.RE_DONE"), page.doneBtn.getText());
            List<FailInstance> failed = model.getOperateCount().getFailInstances();
            assertEquals(1, failed.size());
            assertEquals(p.getDataDir(), failed.get(0).getDataDir());
            // The failed create leaves the data directory in place, which is what the recorded
            // clean-up entry refers to.
            assertTrue(Files.isDirectory(root.resolve("data")));
        } finally {
            // Clears the failed-create record for the data and log directories, then deletes the
            // whole temporary root, whatever the outcome.
            SpringUtils.getBean(InstanceManager.class).clearCreateFailInstance(p.getDataDir(), p.getLogDir());
            FileUtils.deleteQuietly(root.toFile());
        }
    }
}
