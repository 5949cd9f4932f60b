/*
 * Collects the cluster name, deploy user and deploy path for a read-write cluster deployment and
 * keeps them in step with the shared deploy model. The constructor seeds the form from the model's
 * current parameters. A change listener then re-derives the deploy path whenever the name or user
 * changes, and pushes a derived data directory into the model at once. savePageData copies the
 * form values into the parameters, derives the server and control-file copy directories from the
 * deploy path, and refreshes any archive path already set.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.rwcluster.manage.enums.BmjFlagEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemGeneralField;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RWClusterDeployBasicConfigPage extends AbstractActionPage {

    /**
     * Item keys used both to register form fields and to match the key reported by the change
     * listener.
     */
    private static final String KEY_CLUSTER_NAME = "RW_CLUSTER.PARAMS.CLUSTER_NAME";
    private static final String KEY_DEPLOY_USER = "RW_CLUSTER_INFO.DEPLOY_USER";
    private static final String KEY_BMJ_FLAG = "RW_CLUSTER.PARAMS.BMJ_FLAG";
    private static final String KEY_DEPLOY_PATH = "RW_CLUSTER.PARAMS.DEPLOY_PATH";

    private final KForm form;
    /**
     * Shared wizard model, updated live by changeDeployDir as well as by savePageData.
     */
    private final RWClusterDeployModel deployEntity;

    public RWClusterDeployBasicConfigPage(RWClusterDeployModel deployEntity) {
        this.deployEntity = deployEntity;
        setLayout(new BorderLayout());
        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        String defaultDeployUser = deployParams.getDeployUser();
        // The initial path is derived from the model's cluster name, empty while it has none; it
        // is recomputed once the name or user field changes.
        String defaultDeployPath = KesClusterDir.getRWClusterDeployDir(defaultDeployUser,
                StringUtils.defaultString(deployParams.getClusterName()));
        deployParams.setDataDir(KesClusterDir.getDefaultDataDir(defaultDeployPath));

        form = new KForm(50, 50, 200, 0);
        form.setLabelWidth(90);
        form.setRowMargin(20);

        form.item(KEY_CLUSTER_NAME, new KFormItemVarNameField(deployParams.getClusterName()), true);
        form.item(KEY_DEPLOY_USER, new KFormItemGeneralField(defaultDeployUser), true);
        // Whatever this field holds is overwritten by changeDeployDir on the next name or user
        // change.
        form.item(KEY_DEPLOY_PATH, new KFormItemTextField(defaultDeployPath, false));

        form.onChangedValues(changedValue -> {
            String key = changedValue.getKey();
            if (KEY_CLUSTER_NAME.equals(key) || KEY_DEPLOY_USER.equals(key)) {
                changeDeployDir();
            }
            // changeDeployDir runs before changeDeployUser, so the directory is derived from the
            // user field as it stood before the user is switched.
            if (KEY_BMJ_FLAG.equals(key)) {
                changeDeployDir();
                changeDeployUser();
            }
        });
        add(form);
    }

    /**
     * Derives the deploy path from the current name and user fields and shows it in the path
     * field. It also writes the default data directory for that path straight into the model,
     * while the other fields reach the model only in savePageData.
     */
    private void changeDeployDir() {
        String clusterName = form.getItemInputStringValue(KEY_CLUSTER_NAME);
        String deployUser = form.getItemInputStringValue(KEY_DEPLOY_USER);
        String deployDir = KesClusterDir.getRWClusterDeployDir(deployUser, clusterName);
        form.setItemInputValue(KEY_DEPLOY_PATH, deployDir);
        deployEntity.getDeployParams()
            .setDataDir(KesClusterDir.getDefaultDataDir(deployDir));
    }

    /**
     * A special flag forces the root user. Otherwise the field is reset to the user stored in the
     * model parameters, which is the last saved or initial value, not whatever was typed.
     */
    private void changeDeployUser() {
        String bmjFlag = form.getItemInputStringValue(KEY_BMJ_FLAG);
        String deployUser = BmjFlagEnum.isSpecial(bmjFlag) 
                ? ClusterConstant.ROOT_USER :  deployEntity.getDeployParams().getDeployUser();        
        form.setItemInputValue(KEY_DEPLOY_USER, deployUser);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.BASIC_CONFIG");
    }

    @Override
    public boolean verification() {
        // The page passes only when the whole form validates; no cross-field checks are made here.
        KFormValidateResult result = form.validateForm();
        return result.isValid();
    }

    /**
     * 去掉父类提供的第一个操作按钮
     * 
     * @return 其余的操作按钮
     */
    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = super.getActions();
        // subList returns a view of the parent's list and needs at least one action, otherwise
        // subList(1, 0) throws.
        actions = actions.subList(1, actions.size());
        return actions;
    }

    /**
     * Reads serverDir from the parameters, so it must run after savePageData has stored the new
     * server directory. A blank archive path stays blank; a set one is replaced by the default
     * archive directory under the new server directory.
     */
    private void changeArchivePath() {
        String archivePath = deployEntity.getDeployParams()
            .getArchivePath();
        if (StringUtils.isNotBlank(archivePath)) {
            String serverDir = deployEntity.getDeployParams()
                .getServerDir();
            String newArchivePath = KesDir.buildByServerDir(serverDir)
                    .getDefaultArchiveDir();
            deployEntity.getDeployParams()
                .setArchivePath(newArchivePath);
        }
    }

    /**
     * 保存页面数据到部署参数
     */
    @Override
    public void savePageData() {
        String deployPath = form.getItemInputStringValue(KEY_DEPLOY_PATH);

        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        deployParams.setClusterName(form.getItemInputStringValue(KEY_CLUSTER_NAME));
        deployParams.setDeployUser(form.getItemInputStringValue(KEY_DEPLOY_USER));

        // 默认数据库的安装路径
        String serverDir = KesClusterDir.getDefaultKesDir(deployPath);
        // The control-file copy directory is derived from serverDir, so it must be set after
        // serverDir is computed.
        deployParams.setServerDir(serverDir);
        deployParams.setControlFileCopy(KesClusterDir.getKesCopyFileDir(serverDir));

        deployParams.setDeployPath(deployPath);
        // Placed last so that it sees the server directory set above.
        changeArchivePath();
    }

}
