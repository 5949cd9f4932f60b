/*
 * Opens the main window the way the program does (KConsoleGUI.show, with the bin dir found through
 * KINGBASE_BIN_DIR) and visits every page through the program's own navigation: the menu entries,
 * the instance list's LAC agent button, and MainFrame.navPage with the data the instance actions
 * hand over for the licence and backup pages. Each page must be the one shown, under its title,
 * with no dialog opened by its loading workers.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.LacAgentPage;
import com.mirozo.console.cs.license.LicenseInstance;
import com.mirozo.console.cs.license.LicenseMainPage;
import com.mirozo.console.cs.sysrman.SysrmanMainPage;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.support.TestInstances;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.layout.IPage;
import com.mirozo.swing.layout.MainLayoutPanel;
import com.mirozo.swing.layout.menu.IconMenuItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MainWindowTest {

    /**
     * The instance created once for the whole class. The test uses its data directory to pick the
     * matching persisted instance, and tearDown removes it.
     */
    static TestInstances.Created inst;

    @BeforeAll
    static void setUp() throws Exception {
        // Created before any window opens, so the instance list and the instance actions have a
        // real instance to work with.
        inst = TestInstances.create("gui_pages", 55481);
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Disposes every window on the EDT and clears the static mainFrame and router, so a later
        // show starts from nothing.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        KConsoleGUI.mainFrame = null;
        MainFrame.router = null;
        // inst stays null if setUp failed before assigning it, so there may be nothing to remove.
        if (inst != null) {
            TestInstances.remove(inst);
        }
    }

    @Test
    void mainWindowReachesEveryPage() throws Exception {
        KConsoleGUI.getInstance().show();
        // The frame is polled for up to about 30 s until it is set and showing. The size checks
        // below need it laid out.
        waitFor(() -> KConsoleGUI.mainFrame != null && KConsoleGUI.mainFrame.isShowing());
        // The router is cast to MainLayoutPanel because the card lookups below use its getPage.
        MainLayoutPanel layout = (MainLayoutPanel) MainFrame.router;
        assertEquals(916, KConsoleGUI.mainFrame.getWidth());
        assertEquals(690, KConsoleGUI.mainFrame.getHeight());

        // the menu lists the pages that do not hide it, the securecmdd node list among them
        List<IconMenuItem> menu = onEdt(() -> find(KConsoleGUI.mainFrame, IconMenuItem.class));
        // Each entry's title is the joined text of every non-null label inside it, so a label
        // without text, such as an icon, adds nothing.
        List<String> menuTitles = menu.stream().map(m -> find(m, JLabel.class).stream().map(JLabel::getText)
                .filter(t -> t != null).collect(Collectors.joining())).collect(Collectors.toList());
        assertEquals(Arrays.asList("PAGE.TITLE.INSTANCE_LIST", "PAGE.TITLE.CLUSTER_LIST", "SECURECMDD.TEXT.PAGE_TITLE")
                .stream().map(KConsoleResourceBundleUtils::getI18nStr).collect(Collectors.toList()), menuTitles);
        // The items are clicked from last to first, so the first entry, the instance list, is the
        // page left showing. The LAC agent button is looked up on that page next.
        for (int i = menu.size() - 1; i >= 0; i--) {
            IconMenuItem item = menu.get(i);
            onEdt(() -> {
                // A single MOUSE_CLICKED event at (1,1) is dispatched straight to the item, and
                // the item's getIndex is taken as its card index.
                item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
                return null;
            });
            assertShown(layout, item.getIndex(), null);
        }

        // the instance list (shown last above) holds the LAC agent button
        KButton lac = onEdt(() -> find(KConsoleGUI.mainFrame, KButton.class)).stream()
                .filter(b -> b.getText().equals(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.LAC_AGENT")))
                .findFirst().orElseThrow(AssertionError::new);
        onEdt(() -> {
            // doClick runs the button's listeners right away, inside this EDT task.
            lac.doClick();
            return null;
        });
        assertShown(layout, index(layout, LacAgentPage.PAGE_KEY), null);

        // Picks the persisted instance whose data directory equals the created one. If there is
        // none, the test fails with an AssertionError.
        PersistenceInstance instance = SpringUtils.getBean(InstanceManager.class).getDbInstances().stream()
                .filter(i -> inst.dataDir.equals(i.getDataDirectory())).findFirst().orElseThrow(AssertionError::new);
        // Copies into a LicenseInstance the id, port, data directory and mode that the licence
        // page is handed.
        LicenseInstance li = new LicenseInstance();
        li.setId(instance.getId());
        li.setPort(instance.getPort());
        li.setDataDirectory(instance.getDataDirectory());
        li.setDbMode(instance.getDbMode());
        onEdt(() -> {
            // The title is empty here, so assertShown is passed null and expects the page's own
            // getTitle.
            MainFrame.navPage(LicenseMainPage.PAGE_KEY, "", li);
            return null;
        });
        assertShown(layout, index(layout, LicenseMainPage.PAGE_KEY), null);

        String backupTitle = KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.INSTANCE_BACKUP");
        onEdt(() -> {
            // The backup title is passed in, and it must be the heading shown in place of the
            // page's own title.
            MainFrame.navPage(SysrmanMainPage.PAGE_KEY, backupTitle, BackupInstance.buildByInstance(instance));
            return null;
        });
        assertShown(layout, index(layout, SysrmanMainPage.PAGE_KEY), backupTitle);
    }

    /**
     * The card container is taken to be the parent of the LAC agent page's component, so every
     * page is looked up as a child of that one container.
     */
    private static Container cards(MainLayoutPanel layout) {
        return layout.getPage(LacAgentPage.PAGE_KEY).getComponent().getParent();
    }

    /**
     * Returns the position of the page's component among the cards, or -1 if it is not one of
     * them.
     */
    private static int index(MainLayoutPanel layout, String key) {
        return Arrays.asList(cards(layout).getComponents()).indexOf(layout.getPage(key).getComponent());
    }

    /** The page at index is the card showing, under its title, and no dialog opened while it loaded. */
    private static void assertShown(MainLayoutPanel layout, int index, String title) throws Exception {
        // A fixed 1.5 s pause lets the page's loading workers finish, or open a dialog, before the
        // checks run.
        Thread.sleep(1500);
        onEdt(() -> {
            IPage page = (IPage) cards(layout).getComponent(index);
            assertTrue(page.getComponent().isShowing(), "page " + index + " not shown");
            String expected = title != null ? title : page.getTitle();
            // The heading is recognised as a label with font size 18 whose text equals the
            // expected title.
            assertTrue(find(layout, JLabel.class).stream()
                    .anyMatch(l -> l.getFont().getSize() == 18 && expected.equals(l.getText())), "title " + expected);
            List<String> dialogs = Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof Dialog && w.isShowing())
                    .map(w -> w.getClass().getSimpleName()).collect(Collectors.toList());
            // Comparing against an empty list makes a failure print the simple class names of any
            // open dialogs.
            assertEquals(new ArrayList<String>(), dialogs, "dialog opened on page " + expected);
            return null;
        });
    }

    /**
     * Collects matches depth first, parent before its children, including nested containers. The
     * root itself is never tested.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    interface EdtCall<T> {
        T call() throws Exception;
    }

    /**
     * Runs the call on the EDT and waits for it. An Error, assertion failures included, is
     * rethrown unchanged. Any other throwable is wrapped in an AssertionError, so the test fails
     * with it as the cause.
     */
    private static <T> T onEdt(EdtCall<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                error.set(e);
            }
        });
        // Errors are checked first so that assertion failures inside the call keep their own
        // message.
        if (error.get() instanceof Error) {
            throw (Error) error.get();
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls up to 300 times, 100 ms apart (about 30 s). The condition is tested once more at
        // the end, so a late success still passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
