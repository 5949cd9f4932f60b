/*
 * Cluster windows as the record list and the convert wizard drive them: the detail dialog opened
 * twice lists each node once, and the convert wizard's Next stays on the instance page when the
 * instance's directories cannot be found.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster;

import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterConfigDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cs.common.table.TableRecordComp;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertSelectInstancePage;
import com.mirozo.console.cs.rwcluster.dialog.RWClusterDetailDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.layout.IActionRouter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class RWClusterWindowsTest {

    /**
     * Closes the modal dialogs that the step opens, once it has shown them.
     */
    private static void runClosingDialogs(Runnable step) throws Exception {
        // This static assignment also stays set for later tests.
        KForm.i18nFun = KConsoleResourceBundleUtils::getI18nStr;
        // A Swing Timer repeats every 500 ms on the event thread. While the step runs inside
        // invokeAndWait, a modal dialog's setVisible call keeps pumping events. The timer can
        // therefore hide the dialog, which lets that call return and the step continue.
        Timer closer = new Timer(500, e -> {
            for (Window window : Window.getWindows()) {
                // Every showing JDialog is hidden, not only those the step opened.
                if (window instanceof JDialog && window.isShowing()) {
                    window.setVisible(false);
                }
            }
        });
        closer.start();
        try {
            SwingUtilities.invokeAndWait(step);
        } finally {
            // The timer is stopped in finally so it cannot keep hiding dialogs after this step,
            // even when the step throws.
            closer.stop();
        }
    }

    /**
     * This counts TableRecordComp components anywhere in the tree. A TableRecordComp is counted as
     * one, and its own children are not searched.
     */
    private static int countRows(Container container) {
        int rows = 0;
        for (Component child : container.getComponents()) {
            rows += child instanceof TableRecordComp ? 1 : child instanceof Container ? countRows((Container) child) : 0;
        }
        return rows;
    }

    @Test
    void detailDialogOpenedTwiceListsEachNodeOnce() throws Exception {
        // The stored node and the RWClusterNode below share id "1" and type "primary". The dialog
        // is therefore given exactly one node.
        PersistenceClusterNode stored = new PersistenceClusterNode();
        stored.setNodeId("1");
        stored.setNodeType("primary");
        PersistenceClusterInfo clusterInfo = new PersistenceClusterInfo();
        clusterInfo.getClusterNodes().add(stored);
        RWClusterConfigDetail detail = new RWClusterConfigDetail(clusterInfo, new RepmgrConfigConf(), new RepmgrConf(),
                new EsRepConf());
        RWClusterNode node = new RWClusterNode();
        node.setNodeId("1");
        node.setNodeType("primary");
        runClosingDialogs(() -> {
            RWClusterDetailDialog dialog = new RWClusterDetailDialog();
            dialog.open(detail, Collections.singletonList(node));
            // Opening a second time with the same node must not add rows to those of the first
            // opening. One row is expected.
            dialog.open(detail, Collections.singletonList(node));
            assertEquals(1, countRows(dialog.getContentPane()));
            dialog.dispose();
        });
    }

    @Test
    void convertNextStaysWhenTheInstanceDirectoriesAreNotFound() throws Exception {
        // The data directory points at a path that does not exist, so the page cannot find the
        // instance's directories.
        RWClusterConvertModel model = new RWClusterConvertModel();
        PersistenceInstance instance = new PersistenceInstance();
        instance.setDataDirectory("/nonexistent/data");
        model.setInstance(instance);
        AtomicBoolean advanced = new AtomicBoolean();
        // The proxy stands in for the router. Every call on it returns null and is only recorded
        // by name.
        IActionRouter router = (IActionRouter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActionRouter.class}, (proxy, method, args) -> {
                    // compareAndSet only ever moves the flag from false to true. For example, a
                    // call to "stay" followed by "next" leaves it true, and later calls never
                    // reset it.
                    advanced.compareAndSet(false, "next".equals(method.getName()));
                    return null;
                });
        // The page's first action is taken as Next. Its callback runs on the event thread, while
        // the timer closes any message dialog it opens.
        runClosingDialogs(() -> new RWClusterConvertSelectInstancePage(model).getActions().get(0).getCallback()
                .accept(router));
        // The check runs after invokeAndWait has returned. A false flag means no method named
        // "next" was called on the router.
        assertFalse(advanced.get());
    }
}
