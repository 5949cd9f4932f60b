/*
 * Wizard page that gathers the connection and deployment settings for a repository node. A radio
 * button switches between two modes: picking a saved securecmdd entry, which fills in host, user
 * and port, or typing SSH details with a password. The form and the chosen securecmdd entry are
 * shared between the change listener, the validation rules and the mode helpers. On Next the page
 * validates the form, copies the values into the DeployRepoNode, and runs
 * CheckDeployRepoNodeWorker in the background. The router moves to the next page only when the
 * worker succeeds.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.securecmdd.persistence.SecurecmddPersistenceObject;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemZipFileField;
import com.mirozo.console.cs.securecmdd.dialog.KFormItemSecurecmdd;
import com.mirozo.console.cs.securecmdd.worker.CheckSavedSecurecmddWorker;
import com.mirozo.console.cs.sysrman.worker.CheckDeployRepoNodeWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.radio.KRadioItem;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class DeployRepoConfigPage extends AbstractActionPage {
    /**
     * The repo label strings here are also looked up as i18n keys by the finish page.
     */
    public static final String KEY_DB_ZIP = "SYSRMAN.REPO.DB_ZIP";
    public static final String KEY_CONNECT_TYPE = "SYSRMAN.REPO.CONNECT_TYPE";
    public static final String KEY_SELECT_SECURECMDD = "SYSRMAN.REPO.SELECT_SECURECMDD";
    public static final String KEY_HOST = "SYSRMAN.REPO.HOST";
    public static final String KEY_USER = "SYSRMAN.REPO.USER";
    public static final String KEY_PASSWORD = "SYSRMAN.REPO.PASSWORD";
    public static final String KEY_PORT = "SYSRMAN.REPO.PORT";
    public static final String KEY_DEPLOY_DIR = "SYSRMAN.REPO.SERVER_DIR";
    private final DeployRepoNode repoNode;
    /**
     * Wraps the form; the background check worker drives its loading state.
     */
    private LoadingPanel loadingPanel;
    private KForm form;
    /**
     * Set by the securecmdd combo listener, and null when no entry is chosen.
     */
    private SecurecmddPersistenceObject selectSecurecmdd;

    public DeployRepoConfigPage(DeployRepoNode repoNode) {
        this.repoNode = repoNode;
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CONFIG_PARAMS");
    }

    @Override
    protected void initUI() {
        this.setLayout(new BorderLayout());
        this.setOpaque(false);

        this.loadingPanel = new LoadingPanel();
        this.add(this.loadingPanel);
    }

    /**
     * An inner, non-static class, so createMainComp can assign the outer form field.
     */
    class LoadingPanel extends KLoadingPanel {

        @Override
        protected JComponent createMainComp() {
            JPanel wrapper = new JPanel(new BorderLayout());
            wrapper.setOpaque(false);

            form = new KForm();
            form.setLabelWidth(150);
            // Securecmdd is the starting mode, which is why the password item is hidden at the end
            // of createMainComp.
            form.item(KEY_CONNECT_TYPE, new KFormItemRadio(ConnectTypeEnum.SECURECMDD.getValue(),
                    KFieldOptions.toRadioOptions(ConnectTypeEnum.values())
            ));
            form.item(KEY_SELECT_SECURECMDD, new KFormItemSecurecmdd(),
                    new KFormItemOption().addRule(createSecurecmddItemRule())
            );
            form.item(KEY_HOST,
                    new KFormItemTextField("", false), true);
            form.item(KEY_USER,
                    new KFormItemTextField("", false), true);
            form.item(KEY_PASSWORD,
                    new KFormItemPasswordFiled(), new KFormItemOption().addRule(createPasswordItemRule()));
            form.item(KEY_PORT,
                    new KFormItemTextField("", false), true);
            form.item(KEY_DEPLOY_DIR,
                    new KFormItemTextField(repoNode.getDeployDir(), false));
            // The zip field exists only on Windows; savePageData uses the default zip path on
            // other systems.
            if (SystemUtils.isWindowsSystem()) {
                form.item(KEY_DB_ZIP, new KFormItemZipFileField(""),
                        new KFormItemOption().addRules(
                                new KFormItemRule(true),
                                createFileItemRule()
                        ));
            }

            form.onChangedValues(item -> {
                String key = item.getKey();
                if (KEY_CONNECT_TYPE.equals(key)) {
                    String value = ((KRadioItem) item.getValue()).getValue();
                    ConnectTypeEnum connectType = ConnectTypeEnum.fromValue(value);
                    // Errors are cleared so messages from the previous mode's fields do not stay
                    // visible after switching.
                    form.clearAllErrors();
                    if (ConnectTypeEnum.SECURECMDD.equals(connectType)) {
                        onSelectSecurecmddType();
                    } else {
                        onSelectSSHType();
                    }
                }
                if (KEY_SELECT_SECURECMDD.equals(key)) {
                    // An emptied combo gives a null value, which clears host, user and port.
                    Object object = item.getValue() != null ? ((KComboBoxOption) item.getValue()).getObject() : null;
                    selectSecurecmdd = object != null ? (SecurecmddPersistenceObject) object : null;
                    setSecurecmddValues();
                    if (selectSecurecmdd != null) {
                        // A saved node that is stopped or unreachable is shown and marked.
                        CheckSavedSecurecmddWorker worker = new CheckSavedSecurecmddWorker(selectSecurecmdd.getId());
                        worker.setCheckErrorCallback(error -> form.getItemInput(KEY_SELECT_SECURECMDD).setErrorStyle(true));
                        worker.execute();
                    }
                }
            });
            form.hideItem(KEY_PASSWORD);
            wrapper.add(form);
            return wrapper;
        }
    }

    private KFormItemRule createSecurecmddItemRule() {
        // Passes in SSH mode, or in securecmdd mode when an entry is selected; for example SSH
        // with an empty selection still passes.
        return new KFormItemRule(val -> {
            String type = form.getItemInputStringValue(KEY_CONNECT_TYPE);
            String value = form.getItemInputStringValue(KEY_SELECT_SECURECMDD);
            ConnectTypeEnum connectType = ConnectTypeEnum.fromValue(type);
            return ConnectTypeEnum.SSH.equals(connectType) ||
                    StringUtils.isNotBlank(value);
        }, KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.SELECT_SECURESCMDD"));
    }

    private KFormItemRule createPasswordItemRule() {
        // Mirrors the securecmdd rule: it passes in securecmdd mode, and otherwise only when the
        // password is not blank.
        return new KFormItemRule(val -> {
            String type = form.getItemInputStringValue(KEY_CONNECT_TYPE);
            String password = form.getItemInputStringValue(KEY_PASSWORD);
            ConnectTypeEnum connectType = ConnectTypeEnum.fromValue(type);
            return ConnectTypeEnum.SECURECMDD.equals(connectType) ||
                    StringUtils.isNotBlank(password);
        }, KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REQUIRE_PASSWORD"));
    }

    private void onSelectSecurecmddType() {
        form.showItem(KEY_SELECT_SECURECMDD);
        form.hideItem(KEY_PASSWORD);
        // Host, user and port are locked because in this mode they come from the chosen securecmdd
        // entry.
        form.setItemInputEnable(KEY_HOST, false);
        form.setItemInputEnable(KEY_USER, false);
        form.setItemInputEnable(KEY_PORT, false);
        setSecurecmddValues();
    }

    private void onSelectSSHType() {
        form.hideItem(KEY_SELECT_SECURECMDD);
        form.showItem(KEY_PASSWORD);
        form.setItemInputEnable(KEY_HOST, true);
        form.setItemInputEnable(KEY_USER, true);
        form.setItemInputEnable(KEY_PORT, true);
        // Every switch to SSH resets host and password to empty and user and port to the defaults,
        // so earlier input is lost.
        form.setItemInputValue(KEY_HOST, "");
        form.setItemInputValue(KEY_USER, DefaultValue.DEFAULT_OS_USER);
        form.setItemInputValue(KEY_PASSWORD, "");
        form.setItemInputValue(KEY_PORT, DefaultValue.SSH_PORT);
    }

    private void setSecurecmddValues() {
        SecurecmddPersistenceObject po = selectSecurecmdd;
        // Without a selection the three fields are emptied, so no values from an earlier entry
        // remain.
        if (po != null) {
            form.setItemInputValue(KEY_HOST, po.getHost());
            form.setItemInputValue(KEY_USER, po.getUser());
            form.setItemInputValue(KEY_PORT, po.getScmdPort());
        } else {
            form.setItemInputValue(KEY_HOST, "");
            form.setItemInputValue(KEY_USER, "");
            form.setItemInputValue(KEY_PORT, "");
        }
    }

    @Override
    public boolean verification() {
        // Returns false on the first invalid result and leaves the form's error display to the
        // form itself.
        KFormValidateResult validFormResult = form.validateForm();
        if (!validFormResult.isValid()) {
            return false;
        }
        return true;
    }

    @Override
    public void savePageData() {
        if (SystemUtils.isWindowsSystem()) {
            repoNode.setDbZipPath(form.getItemInputStringValue(KEY_DB_ZIP));
        } else {
            repoNode.setDbZipPath(AppConfig.getDefaultDBZipPath());
        }
        String connectType = form.getItemInputStringValue(KEY_CONNECT_TYPE);
        // The stored radio value is converted back to the enum, so the finish page can show its
        // title.
        repoNode.setConnectType(ConnectTypeEnum.fromValue(connectType));
        repoNode.setHost(form.getItemInputStringValue(KEY_HOST));
        repoNode.setUser(form.getItemInputStringValue(KEY_USER));
        repoNode.setPassword(form.getItemInputStringValue(KEY_PASSWORD));
        repoNode.setPort(form.getItemInputIntValue(KEY_PORT));
    }

    @Override
    public List<FooterAction> getActions() {
        List<FooterAction> actions = new ArrayList<>();
        actions.add(createNextAction(true));
        actions.add(createCancelAction());
        return actions;
    }

    @Override
    protected FooterAction createNextAction(boolean enabled) {
        // Data is saved before the worker starts because the worker checks this same repoNode; if
        // the check fails the router stays on this page.
        return new FooterAction(createNextButton(enabled), router -> {
            if (verification()) {
                savePageData();
                CheckDeployRepoNodeWorker worker = new CheckDeployRepoNodeWorker(repoNode);
                // Loading updates are forwarded to the panel that wraps the form.
                worker.setChangeLoading(loadingData -> loadingPanel.changeLoading(loadingData) );
                worker.setSuccessCallback(result -> router.next());
                worker.execute();
            }
        });
    }
}
