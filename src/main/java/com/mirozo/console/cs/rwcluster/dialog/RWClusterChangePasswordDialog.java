/*
 * Shows a dialog that changes a read/write cluster's superuser and replication-user passwords. The
 * caller must call open with the cluster's info, which builds a fresh form in the inner panel and
 * then shows the dialog. On confirm, the panel validates the form, packs the cluster id, superuser
 * name and both new passwords into a params object, and hands it to a background worker. The
 * dialog closes only from the worker's success callback.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterChagenPasswordParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.rwcluster.worker.RWClusterChangePasswordActionWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldOptions;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 读写分离集群-更改密码
 */

public class RWClusterChangePasswordDialog extends KDialog {
    /**
     * Assigned only in initContentComponent; open and onConfirm both dereference it, so they
     * depend on that method having run first.
     */
    private MainPanel mainPanel;

    public RWClusterChangePasswordDialog() {
        super(KConsoleGUI.mainFrame, crateOptions());
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr(
                "RW_CLUSTER.TEXT.CHANGE_CLUSTER_PASSWORD"));
        // Fixed size in pixels, set before the superclass constructor receives the options.
        options.setDialogWidth(450);
        options.setDialogHeight(300);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        mainPanel = new MainPanel();
        return mainPanel;
    }

    @Override
    protected void onConfirm(Object dialogResult) {
        // Delegates to the panel, which does the validation and submission.
        this.mainPanel.confirm();
    }

    /**
     * Inner, non-static class so the success callback can close the enclosing dialog.
     */
    class MainPanel extends KLoadingPanel {
        private JComponent container;
        private KForm form;
        private RWClusterInfo clusterInfo;
        private static final String KEY_REPMGR_DB_USER = "RW_CLUSTER.TEXT.REPMGR_DB_USER";
        private static final String KEY_SUPPER_DB_USER = "RW_CLUSTER.TEXT.SUPPER_DB_USER";
        private static final String KEY_SUPPER_DB_PASSWORD =
                "RW_CLUSTER.TEXT.SUPPER_DB_PASSWORD";
        private static final String KEY_REPMGR_DB_PASSWORD =
                "RW_CLUSTER.TEXT.REPMGR_DB_PASSWORD";
        private static final String KEY_REPMGR_DB_PASSWORD_CONFIRM =
                "RW_CLUSTER.TEXT.REPMGR_DB_PASSWORD_CONFIRM";

        @Override
        protected JComponent createMainComp() {
            container = new JPanel(new BorderLayout());
            container.setOpaque(false);
            return container;
        }

        /**
         * Can be called again for another cluster, because the container is emptied and a new form
         * is built each time.
         */
        public void init(RWClusterInfo clusterInfo) {
            this.clusterInfo = clusterInfo;
            container.removeAll();
            this.form = new KForm();
            form.setLabelWidth(100);
            // The two user fields only display names; confirm reads the superuser name from
            // clusterInfo, not from these fields.
            form.item(KEY_REPMGR_DB_USER,
                    new KFormItemTextField(ClusterConstant.REPMGR_DB_USER, false), true);
            form.item(KEY_SUPPER_DB_USER,
                    new KFormItemTextField(clusterInfo.getDbUser(), false), true);
            // All three password inputs get the same character filter.
            form.item(KEY_SUPPER_DB_PASSWORD,
                    new KFormItemPasswordFiled(new KFormItemTextFieldOptions().buildCharFilters(
                            Collections.singletonList(KTextFieldFilter.varNameFilter()))),
                    true);
            form.item(KEY_REPMGR_DB_PASSWORD,
                    new KFormItemPasswordFiled(new KFormItemTextFieldOptions().buildCharFilters(
                            Collections.singletonList(KTextFieldFilter.varNameFilter()))),
                    true);

            // Instead of a plain flag, this item takes the option built by createConfirmItem,
            // which adds the match rule.
            form.item(KEY_REPMGR_DB_PASSWORD_CONFIRM,
                    new KFormItemPasswordFiled(new KFormItemTextFieldOptions().buildCharFilters(
                            Collections.singletonList(KTextFieldFilter.varNameFilter()))),
                    createConfirmItem());
            container.add(this.form);
            // Needed after swapping children so the new form is laid out and drawn.
            container.repaint();
            container.revalidate();
        }

        public void confirm() {
            // If any rule fails, no params are built and no worker runs.
            if (form.validateForm().isValid()) {
                RWClusterChagenPasswordParams params = new RWClusterChagenPasswordParams();
                params.setClusterId(clusterInfo.getClusterId());
                params.setSuperuser(clusterInfo.getDbUser());
                params.setSuperPassword(form.getItemInputStringValue(
                        KEY_SUPPER_DB_PASSWORD));
                // The confirm field is not sent; it only serves the match rule.
                params.setEsrepPassword(form.getItemInputStringValue(KEY_REPMGR_DB_PASSWORD));
                RWClusterChangePasswordActionWorker worker =
                        new RWClusterChangePasswordActionWorker(params);
                // Lets the worker toggle this panel's loading state while the request runs.
                worker.setChangeLoading(this::changeLoading);
                worker.setSuccessCallback((ManagerResult result) -> {
                    KDialog.success(KConsoleGUI.getCurrentFrame(),
                            KConsoleResourceBundleUtils.getI18nStr(
                                    "COMMON.TEXT.ACTION_SUCCESS"));
                    // Closing happens only here, so a failed request leaves the dialog open.
                    RWClusterChangePasswordDialog.this.closeDialog();
                });
                worker.execute();
            }
        }

        // 确认密码必须与新密码一致
        private KFormItemOption createConfirmItem() {
            // The first rule presumably marks the field as required; the second compares it with
            // the new-password field at validation time. For example, "abc" against "abd" fails
            // and shows the different-password message.
            return new KFormItemOption().addRules(new KFormItemRule(true),
                    new KFormItemRule((value) -> {
                        String originPasswd = form.getItemInputStringValue(
                                KEY_REPMGR_DB_PASSWORD);
                        return originPasswd.equals(value);
                    }, KConsoleResourceBundleUtils.getI18nStr(
                            "COMMON.ERROR.DIFFERENT_PASSWORD")));

        }
    }

    /**
     * The form is rebuilt before showing, so each opening starts with empty password fields.
     */
    public void open(RWClusterInfo clusterInfo) {
        this.mainPanel.init(clusterInfo);
        super.openDialog();
    }
}
