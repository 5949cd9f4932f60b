/*
 * Lets the user add a securecmdd node either by deploying it or by registering one that already
 * exists, each in its own tab with its own form. The tab change listener keeps fromType in step
 * with the selected tab, and onConfirm uses it to decide which form to validate and submit. The
 * chosen form reports loading state to this dialog's panel. On success, the dialog calls the
 * caller's callback, hides itself and shows a success message.
 */
package com.mirozo.console.cs.securecmdd.dialog;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.securecmdd.enums.FromTypeEnum;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AddSecurecmddDialog extends KDialog {

    private LoadingPanel loadingPanel;

    /**
     * Starts as DEPLOY because the deploy tab is added first and is the one selected when the pane
     * opens.
     */
    private FromTypeEnum fromType = FromTypeEnum.DEPLOY;

    private RegisterSecurecmddForm registerNodeForm;

    private DeploySecurecmddForm deployNodeForm;

    private Consumer<ManagerResult> successCallback;

    public AddSecurecmddDialog() {
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
    }

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.ADD_NODE"));
        options.setDialogWidth(550);
        options.setDialogHeight(650);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        loadingPanel = new LoadingPanel();
        return loadingPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        // If validation fails, nothing is submitted and the dialog stays open. The loading
        // callback routes the form's progress to the dialog's loading panel.
        if (FromTypeEnum.DEPLOY.equals(fromType)) {
            if (deployNodeForm.validateForm()) {
                deployNodeForm.submit((loadingData) -> {
                    loadingPanel.changeLoading(loadingData);
                }, (result) -> {
                    // The caller's callback runs before the dialog hides. successCallback must
                    // have been set, or this throws NullPointerException.
                    successCallback.accept(result);
                    setVisible(false);
                    KDialog.success(KConsoleGUI.getCurrentFrame(), "securecmdd服务部署成功");
                });
            }
        } else {
            if (registerNodeForm.validateForm()) {
                registerNodeForm.submit((loadingData) -> {
                    loadingPanel.changeLoading(loadingData);
                }, (result) -> {
                    successCallback.accept(result);
                    setVisible(false);
                    KDialog.success(KConsoleGUI.getCurrentFrame(), "securecmdd服务纳管成功");
                });
            }
        }
    }

    /**
     * Only passes the remark to both forms, and relies on createMainComp having already created
     * them.
     */
    public void openDialog(String remark) {
        this.deployNodeForm.setRemark(remark);
        this.registerNodeForm.setRemark(remark);
    }

    public void setSuccessCallback(Consumer<ManagerResult> successCallback) {
        this.successCallback = successCallback;
    }

    class LoadingPanel extends KLoadingPanel {
        @Override
        protected JComponent createMainComp() {
            int gap = 5;
            JPanel wrapperPanel = new JPanel(new BorderLayout());
            wrapperPanel.setOpaque(false);
            wrapperPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

            KTabbedPane tabbedPane = new KTabbedPane();
            deployNodeForm = new DeploySecurecmddForm();
            tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.DEPLOY_NODE"), deployNodeForm);

            registerNodeForm = new RegisterSecurecmddForm();
            tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.REGISTER_NODE"), registerNodeForm);

            // The first tab deploys a new node, the second registers an existing one
            tabbedPane.addChangeListener(e -> {
                int selectedIndex = tabbedPane.getSelectedIndex();
                // Relies on the tab order above: index 0 is deploy, and any other index means
                // register.
                fromType = (selectedIndex == 0 ? FromTypeEnum.DEPLOY : FromTypeEnum.REGISTER);
            });
            wrapperPanel.add(tabbedPane);
            return wrapperPanel;
        }
    }
}
