/*
 * Builds a dialog for adding or editing one authentication entry: connection type, database, user,
 * IP address with prefix length, and method. open() resets the form to defaults, while
 * open(record) loads an existing entry and maps database or user values that are not built in onto
 * the custom radio option plus its text field. Change listeners keep dependent fields in step:
 * choosing the custom database or user enables its text field and makes it required, and switching
 * the connection type narrows or widens the method list. On confirm the form is validated, the
 * dialog closed, and an AuthParamsRecord built from the inputs is passed to the caller's callback.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.common.kes.enums.AuthMethodEnum;
import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.IPUtil;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.AuthDatabaseEnum;
import com.mirozo.console.cs.dbca.model.enums.AuthTypeEnum;
import com.mirozo.console.cs.dbca.model.enums.AuthUserEnum;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBox;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxValue;
import com.mirozo.swing.radio.KRadioItem;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * 认证参数
 */
public class AuthParamsDialog extends KDialog {
    /**
     * Title keys; the constructor uses the add title, and each open method sets its own title
     * before showing.
     */
    private static final String KEY_DIALOG_TITLE_ADD = "INSTANCE.TEXT.ADD_AUTH_PARAMS";
    private static final String KEY_DIALOG_TITLE_EDIT = "INSTANCE.TEXT.EDIT_AUTH_PARAMS";

    /**
     * Form item keys. KEY_AUTH_IP_ADDRESS is also looked up as a resource string for the
     * blank-address error text.
     */
    private static final String KEY_AUTH_TYPE = "INSTANCE.TEXT.AUTH_TYPE";
    private static final String KEY_AUTH_DATABASE = "INSTANCE.TEXT.AUTH_DATABASE";
    private static final String KEY_CUSTOM_AUTH_DATABASE = "CUSTOM_AUTH_DATABASE";
    private static final String KEY_AUTH_USER = "INSTANCE.TEXT.AUTH_USER";
    private static final String KEY_CUSTOM_AUTH_USER = "CUSTOM_AUTH_USER";
    private static final String KEY_AUTH_IP_ADDRESS = "INSTANCE.TEXT.AUTH_IP_ADDRESS";
    private static final String KEY_AUTH_METHOD = "INSTANCE.TEXT.AUTH_METHOD";

    private KForm form;
    private final Consumer<AuthParamsRecord> onSubmit;
    /**
     * Options of the custom database and user text fields, kept so their required rule can be
     * added or cleared when the radio choice changes.
     */
    private KFormItemOption customDatabaseItemOption;
    private KFormItemOption customUserItemOption;

    /**
     * 创建认证参数窗口
     *
     * @param onSubmit 点击确认时的回调函数
     */
    public AuthParamsDialog(Consumer<AuthParamsRecord> onSubmit) {
        // The form is not filled here; callers use one of the open methods, which load values
        // before showing the dialog.
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
        this.onSubmit = onSubmit;
    }

    @Override
    protected Component initContentComponent() {
        final int gap = 10;
        form = new KForm(gap, gap, gap * 4, gap);
        form.setBackground(Color.WHITE);
        form.setLabelWidth(90);

        // Only platforms reporting Unix socket support offer every AuthTypeEnum choice; elsewhere
        // HOST is the only connection type.
        if (SystemUtils.isSupportUnixSocket()) {
            form.item(KEY_AUTH_TYPE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(AuthTypeEnum.values())));
        } else {
            form.item(KEY_AUTH_TYPE,
                    new KFormItemComboBox(KFieldOptions.toComboBoxOptions(new AuthTypeEnum[]{AuthTypeEnum.HOST})));
        }
        form.item(KEY_AUTH_DATABASE, new KFormItemRadio(AuthDatabaseEnum.ALL.getValue(),
                KFieldOptions.toRadioOptions(AuthDatabaseEnum.values())));
        customDatabaseItemOption = new KFormItemOption();
        // Empty label; this field's enabled state and required rule are driven by
        // onDatabaseChange.
        form.item(KEY_CUSTOM_AUTH_DATABASE, "", new KFormItemTextField("", false),
                customDatabaseItemOption);
        form.item(KEY_AUTH_USER, new KFormItemRadio(AuthUserEnum.ALL.getValue(),
                KFieldOptions.toRadioOptions(AuthUserEnum.values())));
        customUserItemOption = new KFormItemOption();
        form.item(KEY_CUSTOM_AUTH_USER, "", new KFormItemTextField("", false),
                customUserItemOption);
        // The address rule does its own blank check, so a LOCAL entry may leave the address empty
        // while every other type must give one.
        KFormItemOption addressItemOption = KFormItemOption.requiredItemOption(false);
        addressItemOption.addRule(new KFormItemRule(val -> {
            String ipType = ((KFormItemTextFieldComboBoxValue) val).getComboBoxValue();
            String ipAddress = ((KFormItemTextFieldComboBoxValue) val).getTextFiledValue();
            // The connection type is read at validation time, so a type change made after typing
            // the address is taken into account.
            String authType = form.getItemInputStringValue(KEY_AUTH_TYPE);
            if (authType.equals(AuthTypeEnum.LOCAL.getValue()) && StringUtils.isBlank(ipAddress)) {
                return new KFormItemRule.ValidatorResult(true, "");
            }
            if (StringUtils.isBlank(ipAddress)) {
                return new KFormItemRule.ValidatorResult(false,
                        String.format("%s %s",
                                KConsoleResourceBundleUtils.getI18nStr(KEY_AUTH_IP_ADDRESS),
                                KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NOT_BLANK")));
            }
            String[] items = ipAddress.split("/");
            if (items.length != 2) {
                return new KFormItemRule.ValidatorResult(false,
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IP_CIDR"));
            }
            String ip = items[0];
            int cidrNum = -1;
            try {
                cidrNum = Integer.parseInt(items[1]);
            } catch (Exception ignored) {
            }
            if (cidrNum < 0) {
                return KFormItemRule.ValidatorResult.error(
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_CIDR"));
            }
            if (IPTypeEnum.IPV4.getValue().equals(ipType)) {
                if (!IPUtil.isIpv4Addr(ip)) {
                    return KFormItemRule.ValidatorResult.error(
                            KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IPV4"));
                }
                if (cidrNum < 0 || cidrNum > 32) {
                    return KFormItemRule.ValidatorResult.error(
                            KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IPV4_CIDR"));
                }
            } else {
                if (!IPUtil.isIpv6Addr(ip)) {
                    return KFormItemRule.ValidatorResult.error(
                            KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IPV6"));
                }
                if (cidrNum < 0 || cidrNum > 128) {
                    return KFormItemRule.ValidatorResult.error(
                            KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IPV6_CIDR"));
                }
            }
            return KFormItemRule.ValidatorResult.success();
        }));
        form.item(KEY_AUTH_IP_ADDRESS,
                new KFormItemTextFieldComboBox(
                        new KFormItemTextFieldComboBoxOptions("",
                                KFieldOptions.toComboBoxOptions(IPTypeEnum.values()))
                                .buildComboDefaultValue(IPTypeEnum.IPV4.getValue())
                                .buildComboBoxPosition(KFormItemTextFieldComboBoxOptions.COMBO_BOX_POSITION_BEFORE)
                                .buildComboBoxWidth(100)), addressItemOption);
        // The initial method list holds only methods with isSupportHostSocket, which matches the
        // HOST type that initData selects.
        form.item(KEY_AUTH_METHOD,
                new KFormItemComboBox(KFieldOptions.toComboBoxOptions(
                        Arrays.stream(AuthMethodEnum.values()).filter(AuthMethodEnum::isSupportHostSocket)
                                .toArray(AuthMethodEnum[]::new))));

        form.onChangedValues(item -> {

            String key = item.getKey();
            // Null becomes an empty string, which matches no connection type.
            String value = item.getValue() != null ? item.getValue().toString() : "";
            if (KEY_AUTH_DATABASE.equals(key)) {
                // Radio items carry a KRadioItem, whose value is passed on to the change handler.
                KRadioItem radioItem = (KRadioItem) item.getValue();
                onDatabaseChange(radioItem.getValue());
            }
            if (KEY_AUTH_USER.equals(key)) {
                KRadioItem radioItem = (KRadioItem) item.getValue();
                onUserChange(radioItem.getValue());
            }
            if (KEY_AUTH_TYPE.equals(key)) {
                boolean isHost = AuthTypeEnum.HOST.getValue().equals(value);
                // Every type change resets the selected method to SCRAM_SHA_256. HOST limits the
                // list to methods that support host sockets, while any other type offers every
                // method.
                if (isHost) {
                    ((KFormItemComboBox) form.getItemInput(KEY_AUTH_METHOD))
                            .setOptions(AuthMethodEnum.SCRAM_SHA_256.getValue(),
                                    KFieldOptions.toComboBoxOptions(Arrays.stream(AuthMethodEnum.values())
                                            .filter(AuthMethodEnum::isSupportHostSocket)
                                            .toArray(AuthMethodEnum[]::new)));
                } else {
                    ((KFormItemComboBox) form.getItemInput(KEY_AUTH_METHOD))
                            .setOptions(AuthMethodEnum.SCRAM_SHA_256.getValue(),
                                    KFieldOptions.toComboBoxOptions(AuthMethodEnum.values()));
                }
            }
        });
        return form;
    }

    private void initData() {
        // Defaults are HOST, all databases, all users, an empty IPv4 address and SCRAM_SHA_256.
        form.setItemInputValue(KEY_AUTH_TYPE, AuthTypeEnum.HOST.getValue());
        form.setItemInputValue(KEY_AUTH_DATABASE, AuthDatabaseEnum.ALL.getValue());
        form.setItemInputValue(KEY_CUSTOM_AUTH_DATABASE, "");
        form.setItemInputValue(KEY_AUTH_USER, AuthUserEnum.ALL.getValue());
        form.setItemInputValue(KEY_CUSTOM_AUTH_USER, "");
        form.setItemInputValue(KEY_AUTH_IP_ADDRESS,
                new KFormItemTextFieldComboBoxValue("", IPTypeEnum.IPV4.getValue()));
        form.setItemInputValue(KEY_AUTH_METHOD, AuthMethodEnum.SCRAM_SHA_256.getValue());

        // Applied explicitly rather than relying on change events, so the custom fields end up
        // disabled with their rules cleared.
        onDatabaseChange(AuthDatabaseEnum.ALL.getValue());
        onUserChange(AuthUserEnum.ALL.getValue());
    }

    private void initData(AuthParamsRecord record) {

        String database = record.getDatabase();
        String user = record.getUser();
        String ipAddress = record.getIpAddress();

        form.setItemInputValue(KEY_AUTH_TYPE, record.getType());

        // A database value that is not built in, such as a named database, is shown as CUSTOM with
        // the name in the text field.
        boolean isBuiltInValue = Arrays.stream(AuthDatabaseEnum.getBuiltInEnums())
                .anyMatch(item -> item.getValue().equals(database));
        if (isBuiltInValue) {
            form.setItemInputValue(KEY_AUTH_DATABASE, database);
            form.setItemInputValue(KEY_CUSTOM_AUTH_DATABASE, "");
            onDatabaseChange(database);
        } else {
            form.setItemInputValue(KEY_AUTH_DATABASE, AuthDatabaseEnum.CUSTOM.getValue());
            form.setItemInputValue(KEY_CUSTOM_AUTH_DATABASE, record.getDatabase());
            onDatabaseChange(AuthDatabaseEnum.CUSTOM.getValue());
        }
        // Users are compared only against ALL; any other value goes into the custom user field.
        if (AuthUserEnum.ALL.getValue().equals(user)) {
            form.setItemInputValue(KEY_AUTH_USER, AuthUserEnum.ALL.getValue());
            form.setItemInputValue(KEY_CUSTOM_AUTH_USER, "");
            onUserChange(AuthUserEnum.ALL.getValue());
        } else {
            form.setItemInputValue(KEY_AUTH_USER, AuthUserEnum.CUSTOM.getValue());
            form.setItemInputValue(KEY_CUSTOM_AUTH_USER, record.getUser());
            onUserChange(AuthUserEnum.CUSTOM.getValue());
        }
        // The address type is inferred from the part before the slash: an IPv4 match selects IPV4
        // and anything else selects IPV6. The full text, prefix included, goes into the text
        // field.
        String[] items = ipAddress.split("/");
        String ipTypeValue =
                IPUtil.isIpv4Addr(items[0]) ? IPTypeEnum.IPV4.getValue() : IPTypeEnum.IPV6.getValue();
        form.setItemInputValue(KEY_AUTH_IP_ADDRESS,
                new KFormItemTextFieldComboBoxValue(record.getIpAddress(), ipTypeValue));
        // Set after the type, so a method reset caused by the type change comes before the
        // record's method rather than after it.
        form.setItemInputValue(KEY_AUTH_METHOD, record.getAuthMethod());
    }

    private void onDatabaseChange(String value) {
        // Choosing custom enables the field and adds a required rule. Leaving custom clears every
        // rule on that option, so a disabled leftover value is not validated.
        boolean isCustom = AuthDatabaseEnum.CUSTOM.getValue().equals(value);
        form.setItemInputEnable(KEY_CUSTOM_AUTH_DATABASE, isCustom);
        if (isCustom) {
            customDatabaseItemOption.addRule(new KFormItemRule(true));
        } else {
            customDatabaseItemOption.clearRules();
        }
    }

    private void onUserChange(String value) {
        boolean isCustom = AuthUserEnum.CUSTOM.getValue().equals(value);
        form.setItemInputEnable(KEY_CUSTOM_AUTH_USER, isCustom);
        if (isCustom) {
            customUserItemOption.addRule(new KFormItemRule(true));
        } else {
            customUserItemOption.clearRules();
        }
    }

    @Override
    protected void onConfirm(Object e) {
        // When validation fails or no callback is set, nothing happens and the dialog stays open.
        // Otherwise the dialog closes before the callback runs.
        if (form.validateForm().isValid() && onSubmit != null) {
            this.closeDialog();
            onSubmit.accept(toAuthParamsRecord());
        }
    }

    private AuthParamsRecord toAuthParamsRecord() {
        AuthParamsRecord record = new AuthParamsRecord();
        record.setType(form.getItemInputStringValue(KEY_AUTH_TYPE));
        String database = form.getItemInputStringValue(KEY_AUTH_DATABASE);
        // Built-in choices store the radio value itself; CUSTOM stores the text field content
        // instead.
        if (!AuthDatabaseEnum.CUSTOM.getValue().equals(database)) {
            record.setDatabase(database);
        } else {
            record.setDatabase(form.getItemInputStringValue(KEY_CUSTOM_AUTH_DATABASE));
        }
        String user = form.getItemInputStringValue(KEY_AUTH_USER);
        if (!AuthUserEnum.CUSTOM.getValue().equals(user)) {
            record.setUser(user);
        } else {
            record.setUser(form.getItemInputStringValue(KEY_CUSTOM_AUTH_USER));
        }
        KFormItemTextFieldComboBoxValue value =
                (KFormItemTextFieldComboBoxValue) form.getItemInputValue(KEY_AUTH_IP_ADDRESS);
        // Only the ip/prefix text is kept. The IP type combo value is not stored, and open(record)
        // works it out again from the address.
        record.setIpAddress(value.getTextFiledValue());

        record.setAuthMethod(form.getItemInputStringValue(KEY_AUTH_METHOD));
        return record;
    }

    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        // Fixed 560 by 400 size; the title set here is replaced by whichever open method shows the
        // dialog.
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr(KEY_DIALOG_TITLE_ADD));
        options.setDialogWidth(560);
        options.setDialogHeight(400);
        return options;
    }

    /**
     * 添加参数信息
     */
    public void open() {
        setTitle(KConsoleResourceBundleUtils.getI18nStr(KEY_DIALOG_TITLE_ADD));
        // The form is reset before showing, so values from an earlier edit do not carry over into
        // a new entry.
        initData();
        openDialog();
    }

    /**
     * 修改指定参数信息
     *
     * @param record 已有的参数信息
     */
    public void open(AuthParamsRecord record) {
        setTitle(KConsoleResourceBundleUtils.getI18nStr(KEY_DIALOG_TITLE_EDIT));
        // The record's address must be non-null, because it is split on "/" to pick the IP type.
        initData(record);
        openDialog();
    }
}
