/*
 * Presents a wizard step listing existing instances, loaded by a background worker, from which the
 * user picks the one to update. Picking a row copies that instance's name, port, mode, auth
 * method, and data and log directories into the configuration model's update parameters. It also
 * clears the sysHbaConfList and enables the Next button. Next is created disabled, so the wizard
 * cannot advance until a row has been selected.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.instance.widgets.InstancesTable;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.worker.instance.InstanceGetListWorker;
import com.mirozo.swing.button.KButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 实例更新选择页面
 *
 */
public class InstanceUpdateSelectPage extends AbstractActionPage {
    private KButton nextButton;
    private InstancesTable selectDbTable;
    private Component emptyPanel;
    /**
     * Receives the selected instance and the parameters copied from it.
     */
    private InstanceConfigModel configModel;

    /**
     * 创建实例更新选择页面
     *
     * @param configModel 配置模型
     */
    public InstanceUpdateSelectPage(InstanceConfigModel configModel) {
        this.configModel = configModel;
    }

    @Override
    protected void initUI() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The table calls onSelectedInstance with the chosen row, and that is what enables Next.
        selectDbTable = new InstancesTable(this::onSelectedInstance);
        JComponent titleJPanel = createTitlePanel();
        this.add(titleJPanel);
        this.add(selectDbTable);
    }

    @Override
    protected void initData() {
        // The loading-state callback does nothing; only the loaded records are used, handed to the
        // table.
        new InstanceGetListWorker(loadingData -> {
        }, records -> selectDbTable.setRecords(records)).execute();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.SELECT_INSTANCE");
    }

    @Override
    protected KButton createNextButton(boolean enabled) {
        this.nextButton = FooterButtons.createNextButton();
        // Starts disabled regardless of the argument; onSelectedInstance is the only place that
        // enables it.
        this.nextButton.setEnabled(false);
        return this.nextButton;
    }

    private void onSelectedInstance(PersistenceInstance instance) {
        this.configModel.setInstance(instance);
        UpdateInstanceParams instanceParams = this.configModel.getInstanceParams();
        instanceParams.setInstanceName(instance.getInstanceName());
        instanceParams.setPort(instance.getPort());
        instanceParams.setDbmode(instance.getDbMode());
        instanceParams.setAuth(instance.getAuthMethod());
        instanceParams.setDataDir(instance.getDataDirectory());
        instanceParams.setLogDir(instance.getLogDirectory());
        // Clearing the sysHbaConfList keeps entries made for a previously picked instance from
        // carrying over into this one's update.
        instanceParams.getSysHbaConfList().clear();
        this.nextButton.setEnabled(true);
    }

    private JPanel createTitlePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        panel.setOpaque(false);
        // The Short.MAX_VALUE width lets the title stretch across the vertical BoxLayout, while
        // the 30 pixel height cap keeps it from taking vertical space from the table.
        panel.setMaximumSize(new Dimension(Short.MAX_VALUE, 30));
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.SELECT_INSTANCE"));
        panel.add(titleLabel);
        return panel;
    }
}
