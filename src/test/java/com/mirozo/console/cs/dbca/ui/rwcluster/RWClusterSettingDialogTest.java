/*
 * The connect-timeout setting of the cluster wizards: the dialog shows the timeout in seconds,
 * confirming stores it in milliseconds, and the nodes a deploy model hands on carry it.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterSetting;
import com.mirozo.swing.form.KForm;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RWClusterSettingDialogTest {

    @Test
    void confirmedSecondsBecomeTheNodesConnectTimeout() throws Exception {
        // The lookup is a static assignment, so it stays in force for any later test in the same
        // JVM. It is set before the dialog below is built.
        KForm.i18nFun = KConsoleResourceBundleUtils::getI18nStr;
        // An AtomicReference is used because the lambda run on the event thread can only capture
        // effectively final locals, yet has to store the field it finds.
        AtomicReference<JTextField> field = new AtomicReference<>();
        try {
            // invokeAndWait builds and confirms the dialog on the event dispatch thread and blocks
            // until that is done. The assertions after it therefore see the stored value.
            SwingUtilities.invokeAndWait(() -> {
                RWClusterSettingDialog dialog = new RWClusterSettingDialog();
                field.set(find(dialog.getContentPane()));
                // The field shows the default in whole seconds. For a default of 5000 ms it shows
                // "5", and the integer division drops any remainder.
                assertEquals(String.valueOf(DefaultValue.CONNECT_TIMEOUT / 1000), field.get().getText());
                field.get().setText("3");
                // Confirming with a null event should turn the typed "3" seconds into 3000
                // milliseconds.
                dialog.onConfirm(null);
            });
            assertEquals(3000, RWClusterSetting.CONNECT_TIMEOUT);
            RWClusterDeployModel model = new RWClusterDeployModel();
            model.getClusterNodes().add(new ClusterNode());
            // The node is added only after the setting changed, and the test expects it to report
            // that new value.
            assertEquals(3000, model.getClusterNodes().get(0).getConnectTimeout());
        } finally {
            // Restoring the static default in finally keeps a failed assertion from leaking 3000
            // into other tests.
            RWClusterSetting.CONNECT_TIMEOUT = DefaultValue.CONNECT_TIMEOUT;
        }
    }

    /**
     * This is a depth-first search in component order that returns the first JTextField it meets,
     * or null if there is none. The test relies on the timeout field being the first text field in
     * the dialog.
     */
    private static JTextField find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                return (JTextField) child;
            }
            if (child instanceof Container) {
                JTextField f = find((Container) child);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
