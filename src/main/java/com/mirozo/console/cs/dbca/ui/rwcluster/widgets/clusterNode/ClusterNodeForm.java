/*
 * Builds the Swing form for one node of a read-write separation cluster from a
 * ClusterNodeFormData, checks its input, and writes the entered values back into that same data
 * object. init reads formData, the two uniqueness callbacks, hideItems and isShowDetail to decide
 * which items exist, which can be edited and which rules apply, so these must be set before init
 * runs. The two network buttons first check the connection items. They then call HaManager on a
 * new thread to fetch the node's network card names, or the IP of one card. The fetched card list
 * is kept in netDevices so that picking a card fills in its IP without a second remote call.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cbb.common.kes.enums.BandWidthEnum;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.SyncTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.NetworkCardInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.FormItemValidators;
import com.mirozo.console.cs.common.utils.IPUtil;
import com.mirozo.console.cs.dbca.model.enums.ScmdDeployEnum;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.console.cs.dbca.ui.widgets.form.MaxRateField;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemComBoxAndButton;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemPasswordFiled;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldButton;
import com.mirozo.swing.form.input.KFormItemTextFieldButtonOptions;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxValue;
import com.mirozo.swing.radio.KRadioItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 读写分离集群节点信息表单
 */
public class ClusterNodeForm extends KForm {

    // 节点名称
    protected final String KEY_NODE_NAME = "RW_CLUSTER.PARAMS.NODE_NAME";
    // 节点主机(ip和hostname)
    protected final String KEY_NODE_HOST = "RW_CLUSTER.PARAMS.NODE_HOST";
    // 是否部署scmd
    protected final String KEY_USE_SCMD = "RW_CLUSTER.PARAMS.USE_SCMD";
    // ssh端口
    protected final String KEY_SSH_PORT = "RW_CLUSTER.PARAMS.SSH_PORT";
    // 节点用户密码
    protected final String KEY_NODE_PASSWORD = "RW_CLUSTER.PARAMS.NODE_PASSWORD";
    // 最大传送速率值项
    protected final String KEY_STANDBY_MAX_RATE = "RW_CLUSTER.PARAMS.STANDBY_MAX_RATE_VALUE";
    // 最大传送速率复选框
    protected final String KEY_STANDBY_MAX_RATE_CHECK = "RW_CLUSTER.PARAMS.STANDBY_MAX_RATE";
    //网卡名称
    protected final String KEY_NET_DEVICE = "RW_CLUSTER.PARAMS.NET_DEVICE";
    //网卡ip
    protected final String KEY_NET_DEVICE_IP = "RW_CLUSTER.PARAMS.NET_DEVICE_IP";

    /**
     * Both sync items are added only when formData.isCustomSynchronous() is true, and together,
     * under the single hideItems check on KEY_SYNC_TYPE; KEY_SYNCHRONOUS is shown as a read-only
     * label.
     */
    protected final String KEY_SYNCHRONOUS = "RW_CLUSTER.PARAMS.SYNCHRONOUS";
    protected final String KEY_SYNC_TYPE = "RW_CLUSTER.PARAMS.SYNC_TYPE";

    /**
     * Supplies every default value and is also the object that getFormData fills in and returns;
     * the no-argument constructor leaves it null, so setFormData must be called before init.
     */
    private ClusterNodeFormData formData;

    /**
     * Called with null by validConnectionParams when the scmd port in formData is blank; when this
     * is null a message dialog is shown instead.
     */
    private Consumer<Object> validScmdPortCallback;
    /**
     * Read only while init builds the item options, so a check set after init has no effect until
     * init runs again.
     */
    private Function<Object, Boolean> nodeNameUniqueCheck;
    private Function<Object, Boolean> nodeHostUniqueCheck;

    /**
     * Both items are assigned only when init creates them, which needs formData.isVIP(); the
     * button callbacks, the background threads and onChangeNetDevice all use these fields.
     */
    private KFormItemComBoxAndButton netDeviceItem;
    private KFormItemTextFieldButton netDeviceIpItem;


    /**
     * Replaced by each successful non-empty fetch; while still empty, choosing a card leaves the
     * IP item unchanged.
     */
    private List<NetworkCardInfo> netDevices = new ArrayList<>();

    /**
     * When true, init builds the name, host, SSH port, password, network card and sync type items
     * disabled and registers no change listener.
     */
    protected boolean isShowDetail = false;

    /**
     * Any item key in this list is skipped by init, so later reads of that key get whatever KForm
     * returns for an item that is not there.
     */
    protected List<String> hideItems = new ArrayList<>();

    public ClusterNodeForm(ClusterNodeFormData formData, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        super(leftPadding, topPadding, rightPadding, bottomPadding);
        this.formData = formData;
    }

    /**
     * formData stays null here until setFormData is called.
     */
    public ClusterNodeForm() {
    }
    /*
     * 根据表单数据修改节点主机的文本标签
     * @return String
     */
    private String getNodeHostLabel() {
        // Host names and IP addresses get different labels; the same label is also the start of
        // the duplicate host error message.
        String i18nKey = formData.isUseHostname() ? KEY_NODE_HOST : "RW_CLUSTER.PARAMS.NODE_IP";
        return getI18nStr(i18nKey);
    }

    public void updateScmdPort(String scmdPort) {
        // The scmd port lives only in formData and not in an item, so this is how
        // validConnectionParams and createClusterNodeParams see a new port.
        formData.setScmddPort(scmdPort);
    }

    /**
     * Creates an option object for node name form validation
     *
     * @return The created option object
     */
    private KFormItemOption createNodeNameItemOption() {
        // The required rule comes first; the uniqueness rule is added after it only when a checker
        // was supplied.
        KFormItemOption nodeNameOption = new KFormItemOption()
                .addRule(new KFormItemRule(true));
        if (nodeNameUniqueCheck != null) {
            nodeNameOption.addRule(new KFormItemRule(nodeNameUniqueCheck, getI18nStr(
                    "RW_CLUSTER.ERROR.NODE_NAME_USED")));
        }
        return nodeNameOption;
    }

    /**
     * Create a KFormItemOption object for node host options.
     *
     * @return KFormItemOption object
     */
    private KFormItemOption createNodeHostItemOption() {
        // Rules run in this order: required, then no IP literal in host name mode, then the
        // general host check for the chosen IP type, then the optional uniqueness check.
        KFormItemOption nodeHostOption = KFormItemOption.requiredItemOption(true);
        nodeHostOption.addRule(new KFormItemRule(value -> {
            String host = (String)value;
            boolean useHost = formData.isUseHostname();
            if (useHost && (IPUtil.isIpv4Addr(host) || IPUtil.isIpv6Addr(host))) {
                return KFormItemRule.ValidatorResult.error(getI18nStr("RW_CLUSTER.ERROR.HOST_ERROR"));
            }
            return KFormItemRule.ValidatorResult.success();
        })).addRule(new KFormItemRule(value -> {
            // isUseHostname and the IP type are read when the rule runs, not when it is built, so
            // later changes to formData still apply.
            boolean useHost = formData.isUseHostname();
            String ipType = formData.getIpType();
            return FormItemValidators.validHost(useHost, IPTypeEnum.fromValue(ipType), (String)value);
        }));

        if (nodeHostUniqueCheck != null) {
            // 添加节点唯一性检测
            nodeHostOption.addRule(new KFormItemRule(nodeHostUniqueCheck, String.format("%s%s", getNodeHostLabel(), getI18nStr("RW_CLUSTER.ERROR.IS_USED"))));
        }
        return nodeHostOption;
    }

    /**
     * 创建网卡名称
     *
     * @return 网卡项
     */
    private KFormItemComBoxAndButton createNetDeviceItem(boolean enable) {
        // The combo box starts with the card saved in formData, and its button fetches the card
        // list from the node.
        KFormItemComboBoxOptions options = new KFormItemComboBoxOptions()
                .buildDefaultValue(formData.getNetDevice())
                .buildEnable(enable)
                .buildButtonText(getI18nStr("RW_CLUSTER.TEXT.GET_NET"))
                .buildClickCallback(e -> {
                    getNetDeviceOptions();
                });
        // Kept in a field so that the fetch thread can switch the button's loading state and
        // replace the options.
        netDeviceItem = new KFormItemComBoxAndButton(options);
        return netDeviceItem;
    }

    /**
     * 创建获取ip项
     *
     * @return ip项
     */
    private KFormItemTextFieldButton createNetDeviceIpItem(boolean enable) {
        // The text field starts with the saved card IP, and its button asks the node for the IP of
        // the selected card.
        netDeviceIpItem = new KFormItemTextFieldButton(new KFormItemTextFieldButtonOptions()
                .buildDefaultValue(formData.getNetDeviceIP())
                .buildEnable(enable)
                .buildButtonText(getI18nStr("RW_CLUSTER.TEXT.GET_NET_DEVICE_IP"))
                .buildClickCallback(comboBox -> {
                    getNetDeviceIp();
                }));
        return netDeviceIpItem;
    }

    /**
     * Shared by init and the change listener: rules are added when max rate is on and cleared when
     * the checkbox is unchecked, so an unchecked rate is never validated.
     */
    private KFormItemOption maxRateItemOption = new KFormItemOption();

    /**
     * 初始化节点表单
     */
    public void init() {
        // Removes the items from any earlier init so the form can be rebuilt, for example after
        // setFormData.
        clearAll();
        if (!hideItems.contains(KEY_NODE_NAME)) {
            item(KEY_NODE_NAME, new KFormItemVarNameField(formData.getNodeName(), !isShowDetail), createNodeNameItemOption());
        }
        if (!hideItems.contains(KEY_NODE_HOST)) {
            item(KEY_NODE_HOST, getNodeHostLabel(), new KFormItemTextField(formData.getNodeHost(), !isShowDetail), createNodeHostItemOption());
        }
        if (!hideItems.contains(KEY_USE_SCMD)) {
            item(KEY_USE_SCMD, new KFormItemRadio(formData.getNodeUseScmd(), KFieldOptions.toRadioOptions(ScmdDeployEnum.values())));
        }
        if (!hideItems.contains(KEY_SSH_PORT)) {
            item(KEY_SSH_PORT, new KFormItemNumberField(formData.getSshPort(), !isShowDetail), true);
        }
        if (!hideItems.contains(KEY_NODE_PASSWORD)) {
            item(KEY_NODE_PASSWORD, new KFormItemPasswordFiled(formData.getNodePassword(), !isShowDetail), true);
        }
        if (!hideItems.contains(KEY_STANDBY_MAX_RATE)) {
            boolean isMaxRate = formData.isMaxRate();
            // The rate field starts empty with the kbps unit; only when max rate is on does it
            // take the saved value and unit and gain the required and range rules.
            KFormItemTextFieldComboBoxValue defaultValue = new KFormItemTextFieldComboBoxValue("", BandWidthEnum.kbps.getValue());
            maxRateItemOption.clearRules();
            if (isMaxRate) {
                defaultValue.setTextFiledValue(formData.getMaxRateValue());
                defaultValue.setComboBoxValue(formData.getMaxRateUnit());
                maxRateItemOption.addRules(new KFormItemRule(true), MaxRateField.validRangeRule());
            }
            // The label is a checkbox bound to KEY_STANDBY_MAX_RATE_CHECK; its changes reach the
            // listener below under that key, and the field starts enabled only when it is checked.
            item(KEY_STANDBY_MAX_RATE, checkboxLabel(KEY_STANDBY_MAX_RATE_CHECK, isMaxRate), new MaxRateField(defaultValue, isMaxRate), maxRateItemOption);
        }
        // The network card items are only needed for a VIP setup, so without one neither item
        // exists.
        if (!hideItems.contains(KEY_NET_DEVICE) && formData.isVIP()) {
            item(KEY_NET_DEVICE, createNetDeviceItem(!isShowDetail), true);
        }
        if (!hideItems.contains(KEY_NET_DEVICE_IP) && formData.isVIP()) {
            item(KEY_NET_DEVICE_IP, createNetDeviceIpItem(!isShowDetail), true);
        }
        if (!hideItems.contains(KEY_SYNC_TYPE) && formData.isCustomSynchronous()) {
            item(KEY_SYNCHRONOUS, new KFormItemLabel(formData.getSynchronous()));
            item(KEY_SYNC_TYPE, new KFormItemComboBox(new KFormItemComboBoxOptions()
                    .buildDefaultValue(formData.getSyncType()).buildEnable(!isShowDetail)
                    .buildItems(KFieldOptions.toComboBoxOptions(SyncTypeEnum.values()))), true);
        }
        // Applies the first enable state of SSH port and password to match the scmd choice; in
        // detail mode those items are already built disabled.
        if (!isShowDetail) {
            onChangeUserScmd(formData.getNodeUseScmd());
        }
        if (!isShowDetail) {
            // One listener dispatches on the key of the changed item.
            onChangedValues(changeValue -> {
                String key = changeValue.getKey();
                if (KEY_USE_SCMD.equals(key)) {
                    // The radio reports a KRadioItem, whose string value is what ScmdDeployEnum
                    // tests.
                    KRadioItem radioItem = (KRadioItem) changeValue.getValue();
                    onChangeUserScmd(radioItem.getValue());
                }
                if (KEY_NET_DEVICE.equals(key)) {
                    Object value = changeValue.getValue();
                    // The type check means that values which are not combo options, such as a
                    // cleared selection, are ignored.
                    if (value instanceof KComboBoxOption) {
                        KComboBoxOption netDeviceOption = (KComboBoxOption) value;
                        onChangeNetDevice(netDeviceOption.getId());
                    }
                }
                if (KEY_STANDBY_MAX_RATE_CHECK.equals(key)) {
                    // Checking the box enables the field and adds the required and range rules;
                    // unchecking disables it and clears all of its rules.
                    boolean isMaxRateChecked = (Boolean) changeValue.getValue();
                    setItemInputEnable(KEY_STANDBY_MAX_RATE, isMaxRateChecked);
                    if (isMaxRateChecked) {
                        maxRateItemOption.addRules(new KFormItemRule(true), MaxRateField.validRangeRule());
                    } else {
                        maxRateItemOption.clearRules();
                    }
                }
            });
        }
    }

    /**
     * 根据部署scmd情况启用或禁用ssh端口和密码项
     *
     * @param value 是否部署scmd
     */
    private void onChangeUserScmd(String value) {
        // SSH port and password can be edited only when scmd is not deployed; with scmd deployed
        // the connection uses the scmd port instead.
        setItemInputEnable(KEY_SSH_PORT, ScmdDeployEnum.isUnDeploy(value));
        setItemInputEnable(KEY_NODE_PASSWORD, ScmdDeployEnum.isUnDeploy(value));
    }

    /**
     * Validates the connection parameters and performs error handling if necessary.
     *
     * @return true if the connection parameters are valid, false otherwise.
     */
    private boolean validConnectionParams() {
        // Uses the live radio value, not formData, so a change that has not been saved yet still
        // decides the path.
        String deployScmd = getItemInputStringValue(KEY_USE_SCMD);
        // The host is always checked, whichever connection path is taken.
        boolean validNodeHost = validateItem(KEY_NODE_HOST).isValid();
        if (ScmdDeployEnum.isUnDeploy(deployScmd)) {
            boolean validSSHPort = validateItem(KEY_SSH_PORT).isValid();
            boolean validNodePwd = validateItem(KEY_NODE_PASSWORD).isValid();
            return validNodeHost && validSSHPort && validNodePwd;
        }
        // On the scmd path only the port held in formData is tested; the SSH port and password
        // items are not validated.
        boolean validScmdPort = StringUtils.isNotBlank(formData.getScmddPort());
        if (!validScmdPort) {
            if (validScmdPortCallback == null) {
                JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(), getI18nStr("RW_CLUSTER.ERROR.SCMD_PORT_NOT_NULL"));
                return false;
            }
            // The callback is run, but the result stays false because validScmdPort is false; for
            // example, a blank port plus a valid host still returns false.
            validScmdPortCallback.accept(null);
        }
        return validNodeHost && validScmdPort;
    }

    /**
     * Creates a new instance of ClusterNode with the provided form data.
     *
     * @return The created ClusterNode object.
     */
    private ClusterNode createClusterNodeParams() {
        // Built from live item values, except the node user and scmd port, which come from
        // formData.
        ClusterNode clusterNode = new ClusterNode();
        clusterNode.setNodeUser(formData.getDeployUser());
        clusterNode.setNodeHost(getItemInputStringValue(KEY_NODE_HOST));
        clusterNode.setSshPort(getItemInputStringValue(KEY_SSH_PORT));
        clusterNode.setDeployedScmdd(ScmdDeployEnum.isDeploy(getItemInputStringValue(KEY_USE_SCMD)));
        clusterNode.setScmdPort(formData.getScmddPort());
        clusterNode.setNodePassword(getItemInputStringValue(KEY_NODE_PASSWORD));
        return clusterNode;
    }

    /**
     * Creates the deployment parameters for the RW cluster.
     *
     * @return the RWClusterDeployParams object containing the deployment parameters
     */
    private RWClusterDeployParams createDeployParams() {
        // The IP path and IP type come from formData, not from items.
        RWClusterDeployParams deployParams = new RWClusterDeployParams();
        deployParams.setClusterName(formData.getDeployUser());
        deployParams.setIpPath(formData.getIpPath());
        deployParams.setIpType(IPTypeEnum.fromValue(formData.getIpType()));
        return deployParams;
    }

    /**
     * Retrieves the network device options.
     * Validates the connection parameters and performs necessary operations to fetch the network device options.
     * If the connection parameters are invalid, or there is an error in fetching the network device options, appropriate messages will be displayed.
     */
    private void getNetDeviceOptions() {
        // Validation runs on the calling thread before any background work starts.
        if (!validConnectionParams()) {
            return;
        }
        // The button shows loading until the remote call returns, whether it succeeds or fails.
        netDeviceItem.loadingButton(true);
        new Thread(() -> {
            // The manager is looked up from the Spring context inside the thread, and the node
            // parameters are built from the item values at that moment.
            HaManager haManager = SpringUtils.getBean(HaManager.class);
            ClusterNode clusterNode = createClusterNodeParams();
            RWClusterDeployParams deployParams = createDeployParams();
            ManagerDataResult<List<NetworkCardInfo>> result = haManager.getNetDevices(deployParams, clusterNode);
            netDeviceItem.loadingButton(false);
            if (handleErrorResult(result)) {
                List<NetworkCardInfo> networkCards = result.getData();
                // A successful result with an empty list shows a message and keeps the earlier
                // cache and options.
                if (!networkCards.isEmpty()) {
                    // Cached so that onChangeNetDevice can fill in the IP without another remote
                    // call.
                    this.netDevices = networkCards;
                    KComboBoxOption[] options = networkCards.stream()
                            .map(card -> KFormItemComboBox.option(card.getName(), card.getName()))
                            .toArray(KComboBoxOption[]::new);
                    // Each option uses the card name as both id and label, and the first card is
                    // selected; for example, cards eth0 and eth1 give eth0 as the selection.
                    String defaultName = options[0].getId();
                    netDeviceItem.setOptions(defaultName, options);
                } else {
                    JOptionPane.showMessageDialog(KConsoleGUI.getCurrentFrame(), getI18nStr("RW_CLUSTER.ERROR.NOT_GET_NET"));
                }
            }
        }).start();
    }

    /**
     * 获取网卡Ip
     */
    private void getNetDeviceIp() {
        if (!validConnectionParams()) {
            return;
        }
        // A card must be chosen before its IP can be asked for, on top of the connection checks.
        boolean deviceValid = validateItem(this.KEY_NET_DEVICE).isValid();
        if (!deviceValid) {
            return;
        }
        netDeviceIpItem.loadingButton(true);
        new Thread(() -> {
            // The card name is read when the thread runs, so the current selection is the one
            // queried.
            String deviceName = getItemInputStringValue(this.KEY_NET_DEVICE);
            HaManager haManager = SpringUtils.getBean(HaManager.class);
            ClusterNode clusterNode = createClusterNodeParams();
            RWClusterDeployParams deployParams = createDeployParams();
            ManagerDataResult<String> result = haManager.getNetDeviceIP(deviceName, deployParams, clusterNode);
            netDeviceIpItem.loadingButton(false);
            if (handleErrorResult(result)) {
                // The fetched IP replaces any value typed or filled in earlier.
                netDeviceIpItem.setValue(result.getData());
            }
        }).start();
    }

    /**
     * Handle the error result of a ManagerDataResult.
     *
     * @param result The ManagerDataResult object.
     * @return true if the result is successful, false otherwise.
     */
    private boolean handleErrorResult(ManagerDataResult result) {
        // Success returns true without any UI; failure shows the manager's message in an error
        // dialog and returns false, so callers only read data after a true result.
        if (result.isSuccess()) {
            return true;
        }

        String errorMsg = result.getMsg();
        KDialog.error(KConsoleGUI.getCurrentFrame(), errorMsg);
        return false;
    }

    /**
     * Handles the event when a network device is changed.
     *
     * @param deviceName The name of the changed network device.
     */
    private void onChangeNetDevice(String deviceName) {
        // Takes the first cached card whose name matches; if none matches, for example before any
        // fetch, the IP item is left as it is.
        NetworkCardInfo netDevice = this.netDevices.stream()
                .filter(device -> device.getName().equals(deviceName))
                .findFirst()
                .orElse(null);
        if (netDevice != null) {
            netDeviceIpItem.setValue(netDevice.getIp());
        }
    }

    /**
     * Retrieves the ClusterNodeFormData object from the form.
     *
     * @return the ClusterNodeFormData object containing the form data
     */
    public ClusterNodeFormData getFormData() {
        // Writes into the same formData instance, so any caller that holds it also sees the
        // updated values.
        formData.setNodeName(getItemInputStringValue(KEY_NODE_NAME));
        formData.setNodeHost(getItemInputStringValue(KEY_NODE_HOST));
        formData.setNodePassword(getItemInputStringValue(KEY_NODE_PASSWORD));
        formData.setNodeUseScmd(getItemInputStringValue(KEY_USE_SCMD));
        formData.setSshPort(getItemInputStringValue(KEY_SSH_PORT));
        formData.setNetDevice(getItemInputStringValue(KEY_NET_DEVICE));
        formData.setNetDeviceIP(getItemInputStringValue(KEY_NET_DEVICE_IP));
        formData.setSyncType(getItemInputStringValue(KEY_SYNC_TYPE));
        // With the box checked and both parts filled, the text and unit are joined with no
        // separator; for example 100 followed by the kbps unit value. If either part is blank, or
        // the box is unchecked, DEFAULT_MAX_RATE is used.
        boolean isMaxRate = getItemInputBoolValue(KEY_STANDBY_MAX_RATE_CHECK);
        if (isMaxRate) {
            KFormItemTextFieldComboBoxValue itemValue = (KFormItemTextFieldComboBoxValue) getItemInputValue(KEY_STANDBY_MAX_RATE);
            String maxRatioValue = itemValue != null ? itemValue.getTextFiledValue() : "";
            String maxRatioUnit = itemValue != null ? itemValue.getComboBoxValue() : "";
            if (StringUtils.isNotBlank(maxRatioValue) && StringUtils.isNotBlank(maxRatioUnit)) {
                formData.setMaxRate(maxRatioValue + maxRatioUnit);
            } else {
                formData.setMaxRate(ClusterConstant.DEFAULT_MAX_RATE);
            }
        } else {
            formData.setMaxRate(ClusterConstant.DEFAULT_MAX_RATE);
        }
        return formData;
    }

    /**
     * Reset the values of the form items to their default values.
     *
     * This method sets the values of various form items to their default values.
     * The KEY_NODE_NAME item is set to an empty string.
     * The KEY_NODE_HOST item is set to an empty string.
     * The KEY_NODE_PASSWORD item is set to an empty string.
     * The KEY_USE_SCMD item is set to the UN_DEPLOY value of the ScmdDeployEnum enum.
     * The KEY_SSH_PORT item is set to the DEFAULT_SSH_PORT value of the ClusterConstant class.
     * The KEY_NET_DEVICE item is set to an empty string.
     * The KEY_NET_DEVICE_IP item is set to an empty string.
     * The KEY_STANDBY_MAX_RATE_CHECK item is set to false.
     * The KEY_STANDBY_MAX_RATE item is set to a new instance
     * of the KFormItemTextFieldComboBoxValue class with an empty string and the
     * kbps unit as the default.
     */
    public void reset() {
        // The sync type item and the scmd port in formData are not reset.
        setItemInputValue(KEY_NODE_NAME, "");
        setItemInputValue(KEY_NODE_HOST, "");
        setItemInputValue(KEY_NODE_PASSWORD, "");
        setItemInputValue(KEY_USE_SCMD, ScmdDeployEnum.UN_DEPLOY.getValue());
        setItemInputValue(KEY_SSH_PORT, ClusterConstant.DEFAULT_SSH_PORT);
        setItemInputValue(KEY_NET_DEVICE, "");
        setItemInputValue(KEY_NET_DEVICE_IP, "");
        setItemInputValue(KEY_STANDBY_MAX_RATE_CHECK, false);
        setItemInputValue(KEY_STANDBY_MAX_RATE, new KFormItemTextFieldComboBoxValue("", BandWidthEnum.kbps.getValue()));
    }

    /**
     * Validates the cluster node form.
     * If the scmd is deployed, only the "SSH_PORT" and "NODE_PASSWORD" fields will be excluded from validation.
     * If the scmd is not deployed, all fields will be validated.
     *
     * @return true if the cluster node form is valid, false otherwise
     */
    public boolean validateClusterNodeForm() {
        // With scmd deployed, SSH port and password are left out of validation, matching their
        // disabled state from onChangeUserScmd.
        boolean isDeployScmd = ScmdDeployEnum.isDeploy(getItemInputStringValue(KEY_USE_SCMD));
        if (isDeployScmd) {
            String[] excludeKeys = new String[]{KEY_SSH_PORT, KEY_NODE_PASSWORD};
            return validateFormExcludeKeys(Arrays.asList(excludeKeys)).isValid();
        } else {
            return validateForm().isValid();
        }
    }

    /**
     * Sets a callback function to validate the SCMD port.
     *
     * @param validScmdPortCallback The callback function to validate the SCMD port.
     */
    public void setValidScmdPortCallback(Consumer<Object> validScmdPortCallback) {
        // Used only by validConnectionParams on the scmd path.
        this.validScmdPortCallback = validScmdPortCallback;
    }

    /**
     * Sets the callback function to check the uniqueness of the node name.
     * The callback function should accept the node name as an argument and return a boolean value
     * indicating whether the node name is unique or not.
     *
     * @param nodeNameUniqueCheck The callback function to check the uniqueness of the node name.
     */
    public void setNodeNameUniqueCheck(Function<Object, Boolean> nodeNameUniqueCheck) {
        // Must be set before init to take effect.
        this.nodeNameUniqueCheck = nodeNameUniqueCheck;
    }

    /**
     * Sets the callback function for checking the uniqueness of a node host.
     * The callback function should accept the node host value as a parameter and return a boolean value.
     * If the node host value is unique, the callback function should return true; otherwise, it should return false.
     *
     * @param nodeHostUniqueCheck The callback function for checking the uniqueness of a node host.
     */
    public void setNodeHostUniqueCheck(Function<Object, Boolean> nodeHostUniqueCheck) {
        // Must be set before init to take effect.
        this.nodeHostUniqueCheck = nodeHostUniqueCheck;
    }

    /**
     * Sets the form data for the ClusterNodeForm.
     *
     * @param formData the ClusterNodeFormData object containing the form data
     */
    public void setFormData(ClusterNodeFormData formData) {
        // The items keep the old values until init is run again, but getFormData writes into the
        // new object straight away.
        this.formData = formData;
    }

    /**
     * Sets the flag indicating whether to show the detailed information.
     *
     * @param showDetail true to show the detailed information, false otherwise
     */
    public void setShowDetail(boolean showDetail) {
        // Takes effect only on the next init, which uses it to set editability and listener
        // registration.
        isShowDetail = showDetail;
    }
}
