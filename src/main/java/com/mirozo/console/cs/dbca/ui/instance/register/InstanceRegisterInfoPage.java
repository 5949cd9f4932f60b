/*
 * Builds the form page where the user picks an existing data directory and enters the credentials
 * to register it as an instance. When the data directory changes, the page checks it through
 * InstanceManager. If the directory is invalid, or it belongs to a different server bin directory,
 * the page disables the Next button. Otherwise the page fills in the instance name and port.
 * getActions must run before any data-directory change, because the change listener uses the Next
 * button that getActions stores. verification validates the form, and savePageData then copies the
 * five field values into the shared RegisterInstanceParams.
 */
package com.mirozo.console.cs.dbca.ui.instance.register;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.KingbaseOpts;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.form.input.KFormItemFileFieldOptions;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;

import org.apache.commons.lang3.StringUtils;

public class InstanceRegisterInfoPage extends AbstractActionPage {

    private static final String KEY_INSTANCE_NAME = "INSTANCE.TEXT.INSTANCE_NAME";

    private static final String KEY_DB_PORT = "INSTANCE.TEXT.PORT";

    private static final String KEY_DATA_DIR = "INSTANCE.TEXT.DATA_DIR";

    private static final String KEY_DB_USER = "INSTANCE.PARAMS.DB_USER";

    private static final String KEY_DB_PASSWORD = "COMMON.TEXT.USER_PASSWORD";

    /**
     * The top border is twice this value and the other three sides use it once.
     */
    private static final int PAGE_GAP = 20;

    private KForm form;

    private RegisterInstanceParams instanceParams;

    /**
     * This manager is taken from the Spring context once, in the constructor. The change listener
     * uses it for the directory checks and the port lookup.
     */
    protected final InstanceManager instanceManager;

    /**
     * This stays null until getActions runs. The data-directory listener calls setEnabled on it
     * without a null check.
     */
    private KButton nextButton;

    public InstanceRegisterInfoPage(RegisterInstanceParams instanceParams) {
        this.instanceParams = instanceParams;
        this.instanceManager = SpringUtils.getBean(InstanceManager.class);
    }

    @Override
    protected void initUI() {
        setLayout(new BorderLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(PAGE_GAP * 2, PAGE_GAP, PAGE_GAP, PAGE_GAP));

        form = new KForm();

        form.setRowMargin(20);

        form.item(KEY_DATA_DIR, new KFormItemFileField(new KFormItemFileFieldOptions()
                // 文本框不能手动输入
                .buildTextFiledEnable(false).buildButtonCanEnable(false)), true);

        form.item(KEY_INSTANCE_NAME, new KFormItemTextField(""), true);

        form.item(KEY_DB_PORT, new KFormItemNumberField(DefaultValue.DEFAULT_DB_PORT, false), true);

        form.item(KEY_DB_USER, new KFormItemTextField(DefaultValue.DEFAULT_SYSTEM_USER), true);

        form.item(KEY_DB_PASSWORD, new KFormItemPasswordFiled(), true);

        // Only changes to the data-directory item are handled, and a blank directory is ignored.
        // The instance name and port are overwritten each time a valid directory is chosen.
        form.onChangedValues(itemValue -> {
            String key = itemValue.getKey();

            if (KEY_DATA_DIR.equals(key)) {
                String dataDir = (String) itemValue.getValue();
                if (StringUtils.isNotBlank(dataDir)) {

                    // An invalid directory disables Next and stops here. The name and port keep
                    // their earlier values.
                    if (!instanceManager.isValidDataDir(dataDir)) {
                        nextButton.setEnabled(false);
                        KDialog.error(KConsoleGUI.getCurrentFrame(), "无效的Data目录");
                        return;
                    }

                    // The bin-directory comparison happens only when the lookup succeeds. A failed
                    // lookup is not treated as an error and falls through to enable Next.
                    ManagerDataResult<KingbaseOpts> findResult = instanceManager.findKesDirByDataDir(dataDir);
                    if (findResult.isSuccess() && !FileUtils.isSameDir(findResult.getData().getBinDir(),
                            KesDirUtils.getServerBinDir())) {
                        nextButton.setEnabled(false);
                        KDialog.error(KConsoleGUI.getCurrentFrame(),
                                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.ERROR.NOT_SAME_BIN"));
                        return;
                    }

                    // Next is turned back on here. A later valid choice therefore undoes a
                    // rejection made by an earlier invalid one.
                    nextButton.setEnabled(true);

                    String instanceName = getInstanceNameByDataDir(dataDir);
                    form.setItemInputValue(KEY_INSTANCE_NAME, instanceName);

                    // The port comes from the directory's configuration entry named "port". If
                    // that entry is missing or has a null default, the field falls back to
                    // DefaultValue.DEFAULT_DB_PORT.
                    Optional<ConfItem> portOpt = instanceManager.getInstanceConfParam("port", dataDir);
                    if (portOpt.isPresent() && portOpt.get().getDefaultValue() != null) {
                        form.setItemInputValue(KEY_DB_PORT, portOpt.get().getDefaultValue());
                    } else {
                        form.setItemInputValue(KEY_DB_PORT, DefaultValue.DEFAULT_DB_PORT);
                    }
                }
            }
        });

        add(form);
    }

    private String getInstanceNameByDataDir(String dataDir) {
        // The name is the text after the last platform separator. For example, "/opt/data/inst1"
        // gives "inst1". A path that ends with a separator gives "", and a path with no separator
        // is returned whole.
        return StringUtils.isNotBlank(dataDir) ? dataDir.substring(dataDir.lastIndexOf(File.separator) + 1) : "";
    }


    @Override
    public boolean verification() {
        // The required flags set in initUI are checked by the form itself. The data-directory
        // checks are not repeated here; they only gate the Next button.
        return form.validateForm().isValid();
    }

    @Override
    public void savePageData() {
        // Every value, the port included, is read back as a string.
        this.instanceParams.setDataDir(form.getItemInputStringValue(KEY_DATA_DIR));
        this.instanceParams.setInstanceName(form.getItemInputStringValue(KEY_INSTANCE_NAME));
        this.instanceParams.setPort(form.getItemInputStringValue(KEY_DB_PORT));
        this.instanceParams.setUsername(form.getItemInputStringValue(KEY_DB_USER));
        this.instanceParams.setPassword(form.getItemInputStringValue(KEY_DB_PASSWORD));
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.REGISTER_INFO");
    }

    @Override
    public List<FooterAction> getActions() {
        // The action's component is cast to KButton and kept, so the data-directory listener can
        // enable or disable it.
        FooterAction nextAction = createNextAction(true);
        nextButton = (KButton) nextAction.getComponent();

        List<FooterAction> actions = new ArrayList<>();
        actions.add(nextAction);
        actions.add(createCancelAction());
        return actions;
    }
}
