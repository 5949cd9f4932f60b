/*
 * Builds the repmgr configuration step of the read/write cluster deployment wizard as two tabbed
 * forms, basic and advanced, bound to the RWClusterDeployParams held by the shared
 * RWClusterDeployModel. initUI must run before initData, because initData writes into the form
 * items that initUI creates and registers under the KEY_ constants. Change listeners keep
 * dependent items consistent: the IP type toggles the virtual IP items and the ping path label,
 * the hostname flag gates multi-network, multi-network rewrites the connection options, and the
 * which-first radio loads preset reconnect and recovery values. verification validates the basic
 * form and then the advanced form, and savePageData copies every item back into the model.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.common.kes.enums.FailoverEnum;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.common.kes.enums.OnOffEnum;
import com.mirozo.console.cbb.common.kes.enums.RecoveryEnum;
import com.mirozo.console.cbb.common.kes.enums.SynchronousCommitEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.ConnectionCheckTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SynchronousEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.TimeUnitEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.common.utils.FormItemValidators;
import com.mirozo.console.cs.common.utils.IPUtil;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.WhichFirstEnum;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.KFormValidateResult;
import com.mirozo.swing.form.input.KFormItemCheckBox;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextArea;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBox;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxValue;
import com.mirozo.swing.radio.KRadioItem;
import com.mirozo.swing.tab.KTabbedPane;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

import org.apache.commons.lang3.StringUtils;

/**
 * 读写集群 / 部署流程 / 配置管理信息
 */
public class RWClusterDeployRepmgrConfigPage extends AbstractActionPage {

    // 读写集群信息
    private static final String KEY_IP_TYPE = "RW_CLUSTER_INFO.IP_TYPE";
    /**
     * KEY_USE_HOSTNAME and KEY_USE_MULTINE_NETWORK also serve as resource-bundle keys for their
     * checkbox captions, because those two items are added without a label.
     */
    private static final String KEY_USE_HOSTNAME = "RW_CLUSTER_INFO.USE_HOSTNAME";
    private static final String KEY_USE_MULTINE_NETWORK = "RW_CLUSTER.PARAMS.USE_MULTINE_NETWORK";
    private static final String KEY_TRUST_GATEWAY = "RW_CLUSTER_INFO.TRUSTED_SERVERS";
    private static final String KEY_VIRTUAL_IP = "RW_CLUSTER_INFO.VIRTUAL_IP";

    // 读写集群配置
    private static final String KEY_VIRTUAL_IP_MASK_LENGTH = "RW_CLUSTER.PARAMS.VIRTUAL_IP_MASK_LENGTH";
    private static final String KEY_FLOW_REPLICATION_TIME = "RW_CLUSTER.PARAMS.FLOW_REPLICATION_TIME";
    private static final String KEY_SYNCHRONOUS = "RW_CLUSTER.PARAMS.SYNCHRONOUS";
    private static final String KEY_RUNNING_UNDER_FAILURE_TRUSTED_SERVERS = "RW_CLUSTER.PARAMS.RUNNING_UNDER_FAILURE_TRUSTED_SERVERS";
    private static final String KEY_DATA_CHECKSUMS = "RW_CLUSTER.PARAMS.DATA_CHECKSUMS";
    private static final String KEY_CONNECTION_CHECK_TYPE = "RW_CLUSTER.PARAMS.CONNECTION_CHECK_TYPE";
    private static final String KEY_PING_PATH = "RW_CLUSTER.PARAMS.PING_PATH";
    private static final String KEY_IP_PATH = "RW_CLUSTER.PARAMS.IP_PATH";
    private static final String KEY_FAILOVER = "RW_CLUSTER.PARAMS.FAILOVER";
    private static final String KEY_AUTO_CLUSTER_RECOVERY_LEVEL = "RW_CLUSTER.PARAMS.AUTO_CLUSTER_RECOVERY_LEVEL";
    private static final String KEY_USE_CHECK_DISK = "RW_CLUSTER.PARAMS.USE_CHECK_DISK";
    private static final String KEY_CONN_OPTIONS = "RW_CLUSTER.PARAMS.CONN_OPTIONS";
    private static final String KEY_SCMD_OPTIONS = "RW_CLUSTER.PARAMS.SCMD_OPTIONS";
    private static final String KEY_WALDIR = "RW_CLUSTER.PARAMS.WALDIR";
    private static final String KEY_RECONNECT_ATTEMPTS = "RW_CLUSTER.PARAMS.RECONNECT_ATTEMPTS";
    private static final String KEY_RECONNECT_INTERVAL = "RW_CLUSTER.PARAMS.RECONNECT_INTERVAL";
    private static final String KEY_RECOVERY = "RW_CLUSTER.PARAMS.RECOVERY";
    private static final String KEY_SYNCHRONOUS_COMMIT = "RW_CLUSTER.PARAMS.SYNCHRONOUS_COMMIT";

    /**
     * The radio value stored under this key must be an exact WhichFirstEnum constant name, since
     * both onWhichFirstChange and savePageData pass it to WhichFirstEnum.valueOf.
     */
    private static final String KEY_WHICH_FIRST = "RW_CLUSTER.PARAMS.WHICH_FIRST";

    /**
     * Shared with the rest of the deployment flow. initData reads its params and savePageData
     * writes them back, while the multi-network listener and the WAL directory rule read it while
     * the page is in use.
     */
    RWClusterDeployModel deployEntity;

    /**
     * Tab 0 holds dbBasicForm and tab 1 holds dbAdvancedForm, in the order they are added at the
     * end of initUI; verification relies on these indexes to show the failing form.
     */
    private JTabbedPane tabbedPane;

    private KForm dbBasicForm;

    private KForm dbAdvancedForm;

    /**
     * Only stores the model; both forms and all their items are built later in initUI.
     */
    public RWClusterDeployRepmgrConfigPage(RWClusterDeployModel deployEntity) {
        this.deployEntity = deployEntity;
    }

    @Override
    protected void initUI() {
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.tabbedPane = new KTabbedPane();
        this.tabbedPane.setOpaque(false);

        this.dbBasicForm = new KForm(10, 10, 10, 0);
        this.dbBasicForm.setLabelWidth(110);
        this.dbBasicForm.setOpaque(true);
        this.dbBasicForm.setBackground(Color.white);

        // Same padding and white background as the basic form; it differs only in its wider label
        // column, 160 against 110.
        this.dbAdvancedForm = new KForm(10, 10, 10, 0);
        this.dbAdvancedForm.setLabelWidth(160);
        this.dbAdvancedForm.setOpaque(true);
        this.dbAdvancedForm.setBackground(Color.white);

        // region 基本配置
        dbBasicForm.row(new double[]{0.5, 0.22, 0.28},
                dbBasicForm.rowItem(KEY_IP_TYPE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(IPTypeEnum.values()))),
                dbBasicForm.rowItemWithoutLabel(KEY_USE_HOSTNAME, new KFormItemCheckBox(KConsoleResourceBundleUtils.getI18nStr(KEY_USE_HOSTNAME))),
                dbBasicForm.rowItemWithoutLabel(KEY_USE_MULTINE_NETWORK, new KFormItemCheckBox(KConsoleResourceBundleUtils.getI18nStr(KEY_USE_MULTINE_NETWORK)))
        );
        // A display-only hint shown in red beside the trusted servers field; it is added with a
        // null key, so no value is read from it.
        KFormItemLabel tipLabel = new KFormItemLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.MULTI_ADDRESS_TIP"));
        tipLabel.setForeground(Color.red);
        // Weights 0.7 and 0.3 split the row between the trusted servers input and the hint label.
        this.dbBasicForm.row(new double[]{0.7, 0.3},
                this.dbBasicForm.item(KEY_TRUST_GATEWAY, new KFormItemTextField(), createTrustGatewayItemOption()),
                this.dbBasicForm.item(null, tipLabel)
        );

        // The mask length combo offers a fixed list whose id and text are equal, so savePageData
        // stores the chosen string directly, for example "24".
        dbBasicForm.row(new double[]{0.6, 0.4},
                dbBasicForm.rowItem(KEY_VIRTUAL_IP, new KFormItemTextField(), createVirtualIPItemOption()),
                dbBasicForm.rowItem(KEY_VIRTUAL_IP_MASK_LENGTH, new KFormItemComboBox(createKComboBoxOptions(new String[]{"4", "8", "16", "20", "24", "32"})))
        );

        // The replication time item pairs a digits-only text field (numberFilter) with a unit
        // combo built from TimeUnitEnum. Its value is a KFormItemTextFieldComboBoxValue that
        // initData splits from one string and savePageData joins back into one.
        dbBasicForm.row(
                dbBasicForm.rowItem(KEY_SYNCHRONOUS, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(SynchronousEnum.values()))),
                dbBasicForm.rowItem(KEY_FLOW_REPLICATION_TIME, new KFormItemTextFieldComboBox(new KFormItemTextFieldComboBoxOptions(KFieldOptions.toComboBoxOptions(TimeUnitEnum.values())).buildCharFilters(Collections.singletonList(KTextFieldFilter.numberFilter())).buildComboBoxWidth(60)), true)
        );

        // A dedicated option widens only this item's label to 230, leaving the other items at the
        // form's 110.
        KFormItemOption runningUnderFailureTrustedServers = new KFormItemOption();
        runningUnderFailureTrustedServers.setLabelWidth(230);
        dbBasicForm.row(new double[]{0.4, 0.6},
                dbBasicForm.rowItem(KEY_DATA_CHECKSUMS, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values()))),
                dbBasicForm.rowItem(KEY_RUNNING_UNDER_FAILURE_TRUSTED_SERVERS, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values())), runningUnderFailureTrustedServers)
        );

        // Added as a full-width item of its own, with the input fixed at 180 wide.
        dbBasicForm.item(KEY_CONNECTION_CHECK_TYPE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(ConnectionCheckTypeEnum.values())),
                new KFormItemOption().setInputWidth(180));

        // 事件绑定
        dbBasicForm.onChangedValues(item -> {
            // Each event carries one item key. The checks are independent ifs, and only these
            // three keys have side effects.
            String key = item.getKey();

            if (key.equals(KEY_IP_TYPE)) {
                // The IP type combo yields a KComboBoxOption; its id is compared in onIpTypeChange
                // against IPTypeEnum.IPV6.getValue().
                KComboBoxOption option = (KComboBoxOption) item.getValue();
                onIpTypeChange(option.getId());
            }

            if (key.equals(KEY_USE_HOSTNAME)) {
                boolean useHostname = (Boolean) item.getValue();
                onUseHostChange(useHostname);
            }

            if (key.equals(KEY_USE_MULTINE_NETWORK)) {
                boolean isMultiNet = (Boolean) item.getValue();
                // Toggling multi-network replaces the advanced tab's connection options with the
                // model's default for that flag, discarding any text typed there. This works
                // because dbAdvancedForm was created earlier in initUI.
                String connOptions = deployEntity.getDeployParams().getDefaultConnOptions(isMultiNet);
                dbAdvancedForm.setItemInputValue(KEY_CONN_OPTIONS, connOptions);
            }
        });

        // endregion 基本配置

        // region 高级配置

        dbAdvancedForm.row(dbAdvancedForm.rowItem(KEY_PING_PATH, new KFormItemTextField(), true),
                dbAdvancedForm.rowItem(KEY_IP_PATH, new KFormItemTextField(), true));

        // The failover choices come from FailoverEnum, with the same option conversion as the
        // other enum combos.
        dbAdvancedForm.item(KEY_FAILOVER, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(FailoverEnum.values())));

        // The recovery level offers only 0 and 1, each with equal id and text.
        dbAdvancedForm.item(KEY_AUTO_CLUSTER_RECOVERY_LEVEL, new KFormItemComboBox(KFormItemComboBox.option("0", "0"), KFormItemComboBox.option("1", "1")));

        dbAdvancedForm.item(KEY_USE_CHECK_DISK, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(OnOffEnum.values())));

        // Connection and scmd options are multi-line text areas fixed at height 50; they are saved
        // as plain strings.
        dbAdvancedForm.item(KEY_CONN_OPTIONS, new KFormItemTextArea(), new KFormItemOption().setItemHeight(50));

        dbAdvancedForm.item(KEY_SCMD_OPTIONS, new KFormItemTextArea(), new KFormItemOption().setItemHeight(50));

        // The WAL directory carries a validation rule that rejects paths containing the model's
        // data directory; see createWalDirItemOption.
        dbAdvancedForm.item(KEY_WALDIR, new KFormItemTextField(), createWalDirItemOption());

        // Changing this radio overwrites the reconnect attempts, reconnect interval, recovery and
        // synchronous commit items through onWhichFirstChange.
        dbAdvancedForm.item(KEY_WHICH_FIRST, new KFormItemRadio(KFieldOptions.toRadioOptions(WhichFirstEnum.values())));

        // Number fields, but savePageData reads and stores them as strings.
        dbAdvancedForm.row(dbAdvancedForm.rowItem(KEY_RECONNECT_ATTEMPTS, new KFormItemNumberField(), true),
                dbAdvancedForm.rowItem(KEY_RECONNECT_INTERVAL, new KFormItemNumberField(), true));

        dbAdvancedForm.row(dbAdvancedForm.rowItem(KEY_RECOVERY, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(RecoveryEnum.values()))),
                dbAdvancedForm.rowItem(KEY_SYNCHRONOUS_COMMIT, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(SynchronousCommitEnum.values()))));

        // 高级页面事件绑定
        dbAdvancedForm.onChangedValues(changedInput -> {
            String key = changedInput.getKey();
            // Only the which-first radio has a side effect on the advanced tab.
            if (key.equals(KEY_WHICH_FIRST)) {
                // The radio delivers a KRadioItem; its string value is the enum name that
                // onWhichFirstChange resolves.
                KRadioItem radioItem = (KRadioItem) changedInput.getValue();
                onWhichFirstChange(radioItem.getValue());
            }
        });

        // endregion 高级配置

        this.tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.BASIC_CONFIG"), this.dbBasicForm);
        // The advanced tab is added second, so it sits at index 1 for verification.
        this.tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ADVANCED_CONFIG"), this.dbAdvancedForm);
        this.add(this.tabbedPane);
    }

    /**
     * For IPv6 the virtual IP and mask items are disabled and the ping path label switches to the
     * PING6_PATH text. Any other value re-enables both items and restores the PING_PATH label. For
     * example, passing IPTypeEnum.IPV6.getValue() disables both items.
     */
    private void onIpTypeChange(String ipType) {
        boolean isIpV6 = IPTypeEnum.IPV6.getValue().equals(ipType);
        String nameLabel = isIpV6 ? KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.PING6_PATH")
                : KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.PARAMS.PING_PATH");
        this.dbBasicForm.setItemInputEnable(KEY_VIRTUAL_IP, !isIpV6);
        this.dbBasicForm.setItemInputEnable(KEY_VIRTUAL_IP_MASK_LENGTH, !isIpV6);
        // Only the label changes; the ping path value itself is left as it is.
        this.dbAdvancedForm.setItemLabel(KEY_PING_PATH, nameLabel);
    }

    /**
     * Multi-network is available only when hostnames are used. Turning hostnames off also unchecks
     * it, so savePageData then stores false for the redundant network.
     */
    private void onUseHostChange(boolean useHost) {
        if (useHost) {
            dbBasicForm.setItemInputEnable(KEY_USE_MULTINE_NETWORK, true);
        } else {
            dbBasicForm.setItemInputEnable(KEY_USE_MULTINE_NETWORK, false);
            // Clearing the flag keeps a disabled checkbox from carrying a stale true into
            // savePageData.
            dbBasicForm.setItemInputValue(KEY_USE_MULTINE_NETWORK, false);
        }
    }

    /**
     * Applies fixed presets to four advanced items. SERVER_FIRST gives 3 attempts, interval 5,
     * automatic recovery and synchronous commit on. DATA_FIRST gives 10 attempts, interval 6,
     * standby recovery and remote apply. valueOf throws IllegalArgumentException for a name that
     * is not a WhichFirstEnum constant.
     */
    private void onWhichFirstChange(String whichFirst) {
        WhichFirstEnum whichFirstEnum = WhichFirstEnum.valueOf(whichFirst);
        switch (whichFirstEnum) {
            case SERVER_FIRST:
                // These presets overwrite whatever the user had entered in the four items.
                dbAdvancedForm.setItemInputValue(KEY_RECONNECT_ATTEMPTS, 3);
                dbAdvancedForm.setItemInputValue(KEY_RECONNECT_INTERVAL, 5);
                dbAdvancedForm.setItemInputValue(KEY_RECOVERY, RecoveryEnum.AUTOMATIC.getValue());
                dbAdvancedForm.setItemInputValue(KEY_SYNCHRONOUS_COMMIT, SynchronousCommitEnum.ON.getValue());
                break;
            case DATA_FIRST:
                dbAdvancedForm.setItemInputValue(KEY_RECONNECT_ATTEMPTS, 10);
                dbAdvancedForm.setItemInputValue(KEY_RECONNECT_INTERVAL, 6);
                dbAdvancedForm.setItemInputValue(KEY_RECOVERY, RecoveryEnum.STANDBY.getValue());
                dbAdvancedForm.setItemInputValue(KEY_SYNCHRONOUS_COMMIT, SynchronousCommitEnum.REMOTE_APPLY.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * When an existing data directory is reused, the WAL directory item is disabled and emptied;
     * otherwise it stays editable. It is called only from initData, so it reflects the model's
     * flag at load time.
     */
    private void onUseDataChange(boolean isFlag) {
        dbAdvancedForm.setItemInputEnable(KEY_WALDIR, !isFlag);
        if (isFlag) {
            dbAdvancedForm.setItemInputValue(KEY_WALDIR, "");
        }
    }

    /**
     * Copies the model into both forms; every item must already exist from initUI.
     */
    @Override
    protected void initData() {
        RWClusterDeployParams deployParams = this.deployEntity.getDeployParams();
        // region 基本设置
        dbBasicForm.setItemInputValue(KEY_IP_TYPE, deployParams.getIpType().getValue());
        dbBasicForm.setItemInputValue(KEY_USE_HOSTNAME, deployParams.isUseHostname());
        dbBasicForm.setItemInputValue(KEY_USE_MULTINE_NETWORK, deployParams.isUseRedundantNet());
        dbBasicForm.setItemInputValue(KEY_TRUST_GATEWAY, deployParams.getTrustServer());
        dbBasicForm.setItemInputValue(KEY_VIRTUAL_IP, deployParams.getVirtualIp());
        dbBasicForm.setItemInputValue(KEY_VIRTUAL_IP_MASK_LENGTH, deployParams.getVirtualIpMask());
        dbBasicForm.setItemInputValue(KEY_SYNCHRONOUS, deployParams.getSynchronous());
        // Splits the stored timeout by deleting one character class at a time, so "30s" gives
        // number "30" and unit "s". Digits anywhere are joined, so "1m2" gives "12" and "m". A
        // blank timeout leaves the item as initUI built it.
        String replicationTimeout = deployParams.getReplicationTimeout();
        if (StringUtils.isNotBlank(replicationTimeout)) {
            String number = replicationTimeout.replaceAll("[^0-9]", "");
            String unit = replicationTimeout.replaceAll("[0-9]", "");
            KFormItemTextFieldComboBoxValue itemValue = new KFormItemTextFieldComboBoxValue(number, unit);
            dbBasicForm.setItemInputValue(KEY_FLOW_REPLICATION_TIME, itemValue);
        }
        dbBasicForm.setItemInputValue(KEY_RUNNING_UNDER_FAILURE_TRUSTED_SERVERS, deployParams.getRunningUnderFailureTrustedServers());
        dbBasicForm.setItemInputValue(KEY_DATA_CHECKSUMS, deployParams.getDataChecksums());
        dbBasicForm.setItemInputValue(KEY_CONNECTION_CHECK_TYPE, deployParams.getConnectionCheckType());
        // endregion 基本设置

        // region 高级设置
        dbAdvancedForm.setItemInputValue(KEY_PING_PATH, deployParams.getPingPath());
        dbAdvancedForm.setItemInputValue(KEY_IP_PATH, deployParams.getIpPath());
        dbAdvancedForm.setItemInputValue(KEY_FAILOVER, deployParams.getFailover());
        dbAdvancedForm.setItemInputValue(KEY_AUTO_CLUSTER_RECOVERY_LEVEL, deployParams.getAutoClusterRecoveryLevel());
        dbAdvancedForm.setItemInputValue(KEY_USE_CHECK_DISK, deployParams.getUseCheckDisk());
        // Shows the model's default connection options for the loaded multi-network flag, not a
        // previously saved connection string.
        dbAdvancedForm.setItemInputValue(KEY_CONN_OPTIONS, deployParams.getDefaultConnOptions(deployParams.isUseRedundantNet()));
        dbAdvancedForm.setItemInputValue(KEY_SCMD_OPTIONS, deployParams.getScmdOptions());
        dbAdvancedForm.setItemInputValue(KEY_WALDIR, deployParams.getWaldir());
        // The which-first choice comes from the model entity itself, not from its deploy params.
        dbAdvancedForm.setItemInputValue(KEY_WHICH_FIRST, deployEntity.getWhichFirst().getValue());
        dbAdvancedForm.setItemInputValue(KEY_RECONNECT_ATTEMPTS, deployParams.getReconnectAttempts());
        dbAdvancedForm.setItemInputValue(KEY_RECONNECT_INTERVAL, deployParams.getReconnectInterval());
        dbAdvancedForm.setItemInputValue(KEY_RECOVERY, deployParams.getRecovery());
        dbAdvancedForm.setItemInputValue(KEY_SYNCHRONOUS_COMMIT, deployParams.getSynchronousCommit());

        // 效果显示
        onIpTypeChange(deployParams.getIpType().getTitle());
        // These calls apply the dependent enable states and the ping label from the loaded model
        // values directly, instead of waiting for user edits to fire the listeners.
        onUseHostChange(deployParams.isUseHostname());
        onUseDataChange(deployParams.isUseExistDataDir());

        // endregion 高级设置
    }

    /**
     * Maps each string to an option whose id and text are the same, keeping input order; for
     * example {"4","8"} gives the options 4/4 and 8/8.
     */
    private KComboBoxOption[] createKComboBoxOptions(String[] options) {
        return Arrays.stream(options).map(item -> KFormItemComboBox.option(item, item)).collect(Collectors.toList())
                .toArray(new KComboBoxOption[0]);
    }

    @Override
    public String getTitle() {
        // The step title is resolved from the resource bundle each time it is requested.
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.REPMGR_CONFIG");
    }

    @Override
    public boolean verification() {

        // The basic form is validated first and stops at its first failure, selecting tab 0 so its
        // errors are visible. The advanced form is checked only after the basic one passes and
        // selects tab 1 on failure. The method returns true only when both forms pass.
        KFormValidateResult result = this.dbBasicForm.validateForm();
        if (!result.isValid()) {
            this.tabbedPane.setSelectedIndex(0);
            return result.isValid();
        }

        KFormValidateResult result1 = this.dbAdvancedForm.validateForm();
        if (!result1.isValid()) {
            this.tabbedPane.setSelectedIndex(1);
            return result1.isValid();
        }

        return true;
    }

    @Override
    public void savePageData() {


        // Writes every item back into the params held by deployEntity; it does not call
        // verification itself.
        RWClusterDeployParams deployParams = deployEntity.getDeployParams();
        deployParams.setVirtualIp(this.dbBasicForm.getItemInputStringValue(KEY_VIRTUAL_IP));
        deployParams.setUseHostname((Boolean) this.dbBasicForm.getItemInputValue(KEY_USE_HOSTNAME));
        // Any IP type other than the exact string "IPV4" is stored as IPv6.
        deployParams.setIpType(this.dbBasicForm.getItemInputStringValue(KEY_IP_TYPE).equals("IPV4") ? IPTypeEnum.IPV4 : IPTypeEnum.IPV6);
        deployParams.setUseRedundantNet(this.dbBasicForm.getItemInputBoolValue(KEY_USE_MULTINE_NETWORK));

        deployParams.setTrustServer(this.dbBasicForm.getItemInputStringValue(KEY_TRUST_GATEWAY));
        KFormItemTextFieldComboBoxValue itemValue = (KFormItemTextFieldComboBoxValue) this.dbBasicForm.getItemInputValue(KEY_FLOW_REPLICATION_TIME);
        // A null value or a blank number leaves the stored timeout unchanged. Otherwise the number
        // and unit are concatenated, so "30" and "s" give "30s", the form initData splits.
        if (itemValue != null && StringUtils.isNotBlank(itemValue.getTextFiledValue())) {
            deployParams.setReplicationTimeout(itemValue.getTextFiledValue() + itemValue.getComboBoxValue());
        }

        deployParams.setVirtualIpMask(this.dbBasicForm.getItemInputStringValue(KEY_VIRTUAL_IP_MASK_LENGTH));
        deployParams.setSynchronous(this.dbBasicForm.getItemInputStringValue(KEY_SYNCHRONOUS));
        deployParams.setRunningUnderFailureTrustedServers(this.dbBasicForm.getItemInputStringValue(KEY_RUNNING_UNDER_FAILURE_TRUSTED_SERVERS));
        deployParams.setDataChecksums(this.dbBasicForm.getItemInputStringValue(KEY_DATA_CHECKSUMS));
        deployParams.setConnectionCheckType(this.dbBasicForm.getItemInputStringValue(KEY_CONNECTION_CHECK_TYPE));

        deployParams.setPingPath(this.dbAdvancedForm.getItemInputStringValue(KEY_PING_PATH));
        deployParams.setIpPath(this.dbAdvancedForm.getItemInputStringValue(KEY_IP_PATH));
        deployParams.setFailover(this.dbAdvancedForm.getItemInputStringValue(KEY_FAILOVER));
        deployParams.setAutoClusterRecoveryLevel(this.dbAdvancedForm.getItemInputStringValue(KEY_AUTO_CLUSTER_RECOVERY_LEVEL));
        deployParams.setUseCheckDisk(this.dbAdvancedForm.getItemInputStringValue(KEY_USE_CHECK_DISK));
        deployParams.setConnOptions(this.dbAdvancedForm.getItemInputStringValue(KEY_CONN_OPTIONS));
        deployParams.setScmdOptions(this.dbAdvancedForm.getItemInputStringValue(KEY_SCMD_OPTIONS));
        deployParams.setWaldir(this.dbAdvancedForm.getItemInputStringValue(KEY_WALDIR));
        // valueOf requires the radio's string value to be an exact WhichFirstEnum constant name
        // and throws IllegalArgumentException otherwise.
        deployEntity.setWhichFirst(WhichFirstEnum.valueOf(this.dbAdvancedForm.getItemInputStringValue(KEY_WHICH_FIRST)));
        // Reconnect attempts and interval are stored as the form's string values, not as numbers.
        deployParams.setReconnectAttempts(this.dbAdvancedForm.getItemInputStringValue(KEY_RECONNECT_ATTEMPTS));
        deployParams.setReconnectInterval(this.dbAdvancedForm.getItemInputStringValue(KEY_RECONNECT_INTERVAL));
        deployParams.setRecovery(this.dbAdvancedForm.getItemInputStringValue(KEY_RECOVERY));
        deployParams.setSynchronousCommit(this.dbAdvancedForm.getItemInputStringValue(KEY_SYNCHRONOUS_COMMIT));

    }


    /**
     * A required rule is added first. Then each comma-separated entry is checked against the
     * hostname flag and IP type, both read from the form at validation time so they follow later
     * edits. StringUtils.split treats adjacent commas as one separator, so "a,,b" checks two
     * entries. The first failing entry's result, with its message, is returned.
     */
    private KFormItemOption createTrustGatewayItemOption() {
        KFormItemRule validAddress = new KFormItemRule(value -> {
            Boolean useHost = (Boolean) dbBasicForm.getItemInputValue(KEY_USE_HOSTNAME);
            String ipType = dbBasicForm.getItemInputStringValue(KEY_IP_TYPE);
            for (String item : StringUtils.split((String) value, ",")) {
                KFormItemRule.ValidatorResult result = FormItemValidators.validHost(useHost, IPTypeEnum.fromValue(ipType), item);
                if (!result.isSuccess()) {
                    return result;
                }
            }
            return KFormItemRule.ValidatorResult.success();
        });
        return new KFormItemOption().addRules(new KFormItemRule(true), validAddress);
    }

    public KFormItemOption createVirtualIPItemOption() {
        KFormItemRule rule = new KFormItemRule(value -> {
            String ipType = dbBasicForm.getItemInputStringValue(KEY_IP_TYPE);
            if (StringUtils.isBlank((String) value)) {
                return true;
            }
            String[] ips = ((String) value).split(",");
            boolean isValid = true;
            for (int i = 0; i < ips.length; i++) {
                String ip = ips[i];
                if (ipType.equals("IPV4")) {
                    isValid = IPUtil.isIpv4Addr(ip);
                } else {
                    isValid = IPUtil.isIpv6Addr(ip);
                }
                if (!isValid) {
                    break;
                }
            }
            return isValid;
        }, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.PLEASE_INPUT_RIGHT_IP"));

        return new KFormItemOption().addRules(rule);
    }

    /**
     * The WAL directory fails when its text contains the model's data directory anywhere; with
     * data dir "/data", the value "/data/wal" is rejected. The text is read from the form rather
     * than from the rule's value argument, and the data directory is read from the model at
     * validation time.
     */
    private KFormItemOption createWalDirItemOption() {
        KFormItemRule rule = new KFormItemRule(value -> {
            String dataDir = deployEntity.getDeployParams().getDataDir();
            if (dbAdvancedForm.getItemInputStringValue(KEY_WALDIR).contains(dataDir)) {
                return false;
            }
            return true;
        }, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.WALDIR_ERROR"));
        return new KFormItemOption().addRules(rule);
    }

}
