/*
 * Gathers the details of an existing read-write cluster in a form: cluster name, deploy user,
 * primary node host, scmd port and KES directory. The Next action first validates the form and
 * writes the values into the shared model's register params. It then runs a background check
 * worker on those params. Only on success is the returned cluster info stored on the model and the
 * wizard advanced, so the later pages can rely on it. Either outcome clears the loading overlay
 * and re-enables the button.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.register;

import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterRegisterModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemGeneralField;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterRegisterCheckWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.loading.LoadingData;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class RWClusterRegisterInfoPage extends AbstractActionPage {

    /**
     * These keys identify the form items. savePageData reads the values back by the same keys, so
     * any key change must be made in both places.
     */
    private static final String KEY_CLUSTER_NAME = "RW_CLUSTER.PARAMS.CLUSTER_NAME";
    private static final String KEY_DEPLOY_USER = "RW_CLUSTER_INFO.DEPLOY_USER";
    private static final String KEY_PRIMARY_NODE_HOST = "RW_CLUSTER.TEXT.PRIMARY_NODE_HOST";
    private static final String KEY_SCMD_PORT = "RW_CLUSTER.PARAMS.SCMD_PORT";
    private static final String KEY_KES_DIR = "RW_CLUSTER.PARAMS.KES_DIR";

    /**
     * Model shared with the other register pages. This page fills its register params and, after a
     * successful check, its cluster info.
     */
    private RWClusterRegisterModel registerEntity;
    /**
     * Assigned in MainPanel.createMainComp. verification and savePageData dereference it, so that
     * method must have run first.
     */
    private KForm form;

    private MainPanel mainPanel;


    public RWClusterRegisterInfoPage(RWClusterRegisterModel registerEntity) {
        this.registerEntity = registerEntity;
        this.setLayout(new BorderLayout());
        mainPanel = new MainPanel();
        this.add(mainPanel);
    }

    class MainPanel extends KLoadingPanel {
        @Override
        protected JComponent createMainComp() {
            int formWidth = 620;
            int formHeight = 450;

            form = new KForm(50, 50, 50, 0);
            form.setLabelWidth(120);
            form.item(KEY_CLUSTER_NAME, new KFormItemVarNameField(), true);
            // Deploy user and scmd port start from ClusterConstant defaults, while name, host and
            // KES directory start empty.
            form.item(KEY_DEPLOY_USER, new KFormItemGeneralField(ClusterConstant.DEFAULT_DEPLOY_USER), true);
            form.item(KEY_PRIMARY_NODE_HOST, new KFormItemGeneralField(), true);
            form.item(KEY_SCMD_PORT, new KFormItemNumberField(ClusterConstant.DEFAULT_SCMDD_PORT), true);
            form.item(KEY_KES_DIR, new KFormItemTextField(), true);
            form.setSize(formWidth, formHeight);
            return form;
        }
    }

    private FooterAction createNextAction() {
        KButton button = FooterButtons.createNextButton();
        return new FooterAction(button, (router) -> {
            if (verification()) {
                // Disabling the button stops a second check from starting while the worker runs.
                // Both callbacks enable it again.
                button.setEnabled(false);
                // The worker is handed registerEntity.getRegisterParams(), so the form values must
                // be written into it before the worker is built.
                savePageData();
                mainPanel.changeLoading(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.LOADING_CLUSTER")));
                new RWClusterRegisterCheckWorker(registerEntity.getRegisterParams(), clusterInfo -> {
                    mainPanel.changeLoading(new LoadingData(false, ""));
                    button.setEnabled(true);
                    // Stored before router.next() so that the following pages, which read
                    // getClusterInfo, see the checked info.
                    registerEntity.setClusterInfo(clusterInfo);
                    router.next();
                }, errorResult -> {
                    mainPanel.changeLoading(new LoadingData(false, ""));
                    button.setEnabled(true);
                }).execute();
            }
        });
    }

    @Override
    public boolean verification() {
        return form.validateForm().isValid();
    }

    @Override
    public void savePageData() {
        RWClusterRegisterParams registerParams = registerEntity.getRegisterParams();
        registerParams.setClusterName(form.getItemInputStringValue(KEY_CLUSTER_NAME));
        registerParams.setNodeUser(form.getItemInputStringValue(KEY_DEPLOY_USER));
        registerParams.setNodeHost(form.getItemInputStringValue(KEY_PRIMARY_NODE_HOST));
        // The port is kept as the field's string value, not converted to a number.
        registerParams.setScmddPort(form.getItemInputStringValue(KEY_SCMD_PORT));
        registerParams.setKesDir(form.getItemInputStringValue(KEY_KES_DIR));
    }

    @Override
    public List<FooterAction> getActions() {
        // This array order sets the footer buttons: Next, then Cancel.
        FooterAction[] actions = {createNextAction(), createCancelAction()};
        return Arrays.asList(actions);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.WRITER_REGISTER_MESS");
    }
}
