/*
 * Serves as the instance-selection step of the conversion wizard: it lists running instances, lets
 * the user pick one, and copies that instance's settings into the conversion model. initUI builds
 * a title and an InstancesTable. initData fills the table from a background InstanceGetListWorker.
 * Selecting a row stores the instance in the shared RWClusterConvertModel and enables Next. When
 * Next passes verification, initInstanceData fills the deploy parameters, and the router moves on
 * once the instance's directories are found.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cbb.common.kes.conf.KingbaseOpts;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.ui.instance.widgets.InstancesTable;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.worker.instance.InstanceGetListWorker;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.layout.IActionRouter;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class RWClusterConvertSelectInstancePage extends AbstractActionPage {

    private static final int GAP = 10;
    private KButton nextButton;

    private InstancesTable instancesTable;
    /**
     * Shared with the later wizard pages. The chosen instance and the deploy parameters derived
     * from it are written here for them to read.
     */
    private final RWClusterConvertModel convertEntity;

    public RWClusterConvertSelectInstancePage(RWClusterConvertModel convertEntity) {
        this.convertEntity = convertEntity;
    }

    @Override
    protected void initUI() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.setOpaque(false);
        JLabel titleLabel = new JLabel();
        titleLabel.setText(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.SELECT_INSTANCE"));
        titleLabel.setFont(KStyles.getFont().deriveFont(13F));
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titlePanel.add(titleLabel);
        // The selection is written into the model as soon as a row is picked, and the nextButton
        // field is enabled. This relies on getActions having already created that button.
        instancesTable = new InstancesTable(instance -> {
            convertEntity.setInstance(instance);
            nextButton.setEnabled(true);
        });
        container.add(titlePanel);
        container.add(instancesTable);

        // The title is pinned to the top and spans the full width. The table starts GAP pixels
        // below the title and stretches to the bottom and both sides, so it fills all the
        // remaining space.
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, titlePanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, titlePanel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.EAST, titlePanel, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.WEST, instancesTable, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, instancesTable, GAP, SpringLayout.SOUTH, titlePanel);
        sl.putConstraint(SpringLayout.EAST, instancesTable, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.SOUTH, instancesTable, 0, SpringLayout.SOUTH, container);

        add(container);
    }

    @Override
    protected void initData() {
        // The instance list is fetched by a worker rather than in the page's own code. The loading
        // callback is empty, so no loading indicator is updated here.
        new InstanceGetListWorker(loadingData -> {

        }, instances -> {
            // 过滤出启动状态的实例
            List<PersistenceInstance> startInstances = instances.stream()
                    .filter(PersistenceInstance::isStart)
                    .collect(Collectors.toList());

            // Stopped instances are filtered out before the table is filled, so only started
            // instances can be selected.
            instancesTable.setRecords(startInstances);
        }).execute();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.SELECT_INSTANCE");
    }


    private FooterAction createNextAction() {
        nextButton = FooterButtons.createNextButton();
        // Starts enabled only if the model already holds an instance, for example when the user
        // returns to this page after a previous selection.
        nextButton.setEnabled(convertEntity.getInstance() != null);
        // Save and advance happen only when verification passes, and the advance only when the
        // instance's directories are found. Otherwise the page stays open.
        return new FooterAction(nextButton, (IActionRouter router) -> {
            if (verification() && initInstanceData(convertEntity)) {
                router.next();
            }
        });
    }

    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = Arrays.asList(
                createNextAction(),
                createCancelAction()
        );

        return actions;
    }

    /**
     * Always sets useExistDataDir to true, even when no instance is selected or the lookup fails.
     * With a null instance nothing else changes. The server directory is found from the data
     * directory through the InstanceManager bean. If that lookup fails, an error dialog is shown,
     * the other parameters keep their old values, and false is returned.
     */
    public static boolean initInstanceData(RWClusterConvertModel convertEntity) {
        PersistenceInstance instance = convertEntity.getInstance();
        RWClusterDeployParams deployParams = convertEntity.getDeployParams();
        // 不需要创建目录
        deployParams.setUseExistDataDir(true);
        if (instance != null) {
            InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
            ManagerDataResult<KingbaseOpts> result = instanceManager.findKesDirByDataDir(instance.getDataDirectory());
            if (!result.isSuccess()) {
                KDialog.error(KConsoleGUI.getCurrentFrame(), result.getMsg());
                return false;
            } else {
                deployParams.setDataDir(instance.getDataDirectory());
                // The server directory comes from the lookup result, not from the instance. The
                // preview page then derives the bin, pid and log paths from it.
                deployParams.setServerDir(result.getData().getServerDir());
                // The password is not taken from the instance; it is reset to an empty string on
                // every successful selection.
                deployParams.setDbPassword("");
                deployParams.setDbMode(instance.getDbMode());
                deployParams.setDbPort(instance.getPort());
                deployParams.setAuthMethod(instance.getAuthMethod());
            }
        }
        return true;
    }

    @Override
    public void savePageData() {
        // Kept for the page interface. This page's Next action calls initInstanceData directly,
        // because it needs to know whether the lookup succeeded.
        initInstanceData(convertEntity);
    }

}
