/*
 * The choose-bin-dir dialog that start-up opens when no server bin dir is found: its rule refuses a
 * directory lacking sys_ctl (the dialog stays open, nothing is saved), and accepts one holding
 * initdb and sys_ctl, which it saves as kesBinDir in ~/.kconsole/config.json before handing on.
 */
package com.mirozo.console.cs.common.dialog;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.instance.persistence.impl.GlobalConfigPersistenceJsonFile;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ChooseKesBinDirDialogTest {

    @Test
    void refusesDirWithoutServerToolsAndSavesValidOne() throws Exception {
        // The bytes of config.json are kept if it exists, so the finally block can restore it, or
        // delete it if it was absent.
        File config = new File(AppConfig.getAppDataDir(), "config.json");
        byte[] saved = config.exists() ? Files.readAllBytes(config.toPath()) : null;
        Path bad = Files.createTempDirectory("kc-bin-bad-");
        Path good = Files.createTempDirectory("kc-bin-good-");
        // bad holds only initdb; good holds both initdb and sys_ctl.
        Files.createFile(bad.resolve("initdb"));
        Files.createFile(good.resolve("initdb"));
        Files.createFile(good.resolve("sys_ctl"));
        // Counts the calls to the callback given to the dialog, which is the hand-on that happens
        // after a directory is accepted.
        AtomicInteger passed = new AtomicInteger();
        AtomicReference<ChooseKesBinDirDialog> dialog = new AtomicReference<>();
        try {
            // Sets KForm's static translation function to the console bundle before the dialog's
            // form is built. It is left set afterwards.
            KForm.i18nFun = KConsoleResourceBundleUtils::getI18nStr;
            SwingUtilities.invokeAndWait(() -> dialog.set(new ChooseKesBinDirDialog(o -> passed.incrementAndGet())));
            // openDialog is queued with invokeLater instead of invokeAndWait, and this thread
            // polls for up to about 5 s (100 × 50 ms) until the dialog shows.
            SwingUtilities.invokeLater(() -> dialog.get().openDialog());
            for (int i = 0; i < 100 && !dialog.get().isShowing(); i++) {
                Thread.sleep(50);
            }

            choose(dialog.get(), bad);
            assertEquals(0, passed.get());
            assertTrue(dialog.get().isShowing());
            // After the refusal, the stored bin dir must not be the bad path.
            assertNotEquals(bad.toString(), new GlobalConfigPersistenceJsonFile().getKesBinDir());

            Thread.sleep(1100); // the confirm button drops clicks within a second of the last
            choose(dialog.get(), good);
            assertEquals(1, passed.get());
            // The accepted directory runs the callback exactly once and closes the dialog.
            assertFalse(dialog.get().isShowing());
            String stored = new GlobalConfigPersistenceJsonFile().getKesBinDir();
            assertEquals(good.toString(), stored);
            assertTrue(KesDirUtils.isValidKesBinDir(stored));
        } finally {
            // Disposes the dialog and puts config.json back as it was, even when an assertion
            // fails.
            SwingUtilities.invokeAndWait(() -> dialog.get().dispose());
            if (saved != null) {
                Files.write(config.toPath(), saved);
            } else {
                Files.deleteIfExists(config.toPath());
            }
            FileUtils.deleteQuietly(bad.toFile());
            FileUtils.deleteQuietly(good.toFile());
        }
    }

    private static void choose(ChooseKesBinDirDialog dialog, Path dir) throws Exception {
        // The confirm button is found by the text of a default KDialogOptions.
        String confirm = new KDialogOptions().getConfirmButtonText();
        SwingUtilities.invokeAndWait(() -> {
            // Fills the first text field found and clicks confirm in one EDT task, so nothing runs
            // between the two.
            find(dialog, JTextField.class, f -> true).setText(dir.toString());
            find(dialog, KButton.class, b -> confirm.equals(b.getText())).doClick();
        });
    }

    /**
     * Returns the first match found depth first, or null if none.
     */
    private static <T> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
