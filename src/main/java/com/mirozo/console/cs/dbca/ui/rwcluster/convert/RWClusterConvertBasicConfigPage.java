/*
 * Presents a two-item form seeded from the conversion model's deploy parameters (cluster name and
 * deploy user), validates it when the wizard asks, and writes the entered values back into those
 * same deploy parameters. The constructor reads the model once, and both verification and
 * savePageData work through the one form instance, so saving is meant to follow a passing
 * verification.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemGeneralField;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;
import java.util.List;

public class RWClusterConvertBasicConfigPage extends AbstractActionPage {

    /**
     * These keys are the form item identifiers used both when building the form and when reading
     * values back in savePageData, so the two places must stay in step.
     */
    private static final String KEY_CLUSTER_NAME = "RW_CLUSTER.PARAMS.CLUSTER_NAME";
    private static final String KEY_DEPLOY_USER = "RW_CLUSTER_INFO.DEPLOY_USER";
    private KForm form;

    private RWClusterConvertModel convertEntity;

    public RWClusterConvertBasicConfigPage(RWClusterConvertModel convertEntity) {
        this.convertEntity = convertEntity;
        setLayout(new BorderLayout());
        String clusterName = convertEntity.getDeployParams().getClusterName();
        String deployUser = convertEntity.getDeployParams().getDeployUser();

        form = new KForm(50, 50, 250, 0);
        form.setLabelWidth(60);
        form.setRowMargin(20);
        // The cluster name uses a var-name field while the deploy user uses a general field, so
        // each value is checked by a different field class during validateForm.
        form.item(KEY_CLUSTER_NAME, new KFormItemVarNameField(clusterName), true);
        form.item(KEY_DEPLOY_USER, new KFormItemGeneralField(deployUser), true);
        add(form);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.BASIC_CONFIG");
    }

    @Override
    public boolean verification() {
        // Returns false when any of the two items fails its own check.
        KFormValidateResult result = form.validateForm();
        return result.isValid();
    }

    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = super.getActions();
        actions = actions.subList(1, actions.size());
        return actions;
    }

    @Override
    public void savePageData() {
        RWClusterDeployParams deployParams = convertEntity.getDeployParams();
        // Overwrites the values read in the constructor with whatever strings the form holds at
        // save time.
        deployParams.setClusterName(form.getItemInputStringValue(KEY_CLUSTER_NAME));
        deployParams.setDeployUser(form.getItemInputStringValue(KEY_DEPLOY_USER));
    }
}
