/*
 * Builds the initialization-parameter form for a new database instance and links its dependent
 * fields. Call initForm after construction to add the items. Which items appear depends on the
 * DBModeModel flag and on whether the host is Linux. A single change listener keeps the
 * case-sensitivity radio consistent with the chosen mode and refreshes the locale options whenever
 * the charset changes. The key constants also serve as the item identifiers for item,
 * setItemInputValue and getItemInput, so code that reads values must use the same keys.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.console.cbb.common.features.DBModeModel;
import com.mirozo.console.cbb.common.kes.enums.AuthMethodEnum;
import com.mirozo.console.cbb.common.kes.enums.BlockSizeEnum;
import com.mirozo.console.cbb.common.kes.enums.DBEncodeLocalMapping;
import com.mirozo.console.cbb.common.kes.enums.DbEncodeEnum;
import com.mirozo.console.cbb.common.kes.enums.DbLocalEnum;
import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;
import com.mirozo.console.cbb.common.kes.enums.EnableCIEnum;
import com.mirozo.console.cbb.common.kes.enums.FlagEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemRadio;
import com.mirozo.swing.radio.KRadioItem;

import java.awt.Insets;
import java.util.Arrays;

/**
 * @Description: 初始化库参数表单
 */
public class InitDbParamsForm extends KForm {


    /**
     * Item keys, used both to register each input and to look it up or update it from the change
     * listener.
     */
    public static final String KEY_DB_CHARSET = "INSTANCE.PARAMS.DB_ENCODING";
    public static final String KEY_DB_LOCALE = "INSTANCE.PARAMS.DB_LOCALE";

    public static final String KEY_DB_MODE = "INSTANCE.TEXT.DB_MODE";
    public static final String KEY_ENABLE_CI = "INSTANCE.PARAMS.ENABLE_CI";
    public static final String KEY_BLOCK_SIZE = "INSTANCE.PARAMS.BLOCK_SIZE";
    public static final String KEY_AUTH_METHOD = "INSTANCE.TEXT.AUTH_METHOD";

    /**
     * Decides whether the mode and case-sensitivity items are shown and which mode options are
     * offered.
     */
    private final DBModeModel dbModeModel;

    /**
     * 构造方法
     *
     * @param dbModeModel dbModeModel
     * @param insets      insets
     */
    public InitDbParamsForm(DBModeModel dbModeModel, Insets insets) {
        super(insets);
        this.dbModeModel = dbModeModel;
    }

    public void initForm() {
        //数据库模式
        if (dbModeModel.isShowDbMode()) {
            // The mode and case-sensitivity radios are only added together, so the listener's mode
            // branch only runs when both items exist.
            item(KEY_DB_MODE, new KFormItemRadio(KFieldOptions.toRadioOptions(this.dbModeModel.getDbModeEnums())));
            //大小写敏感
            item(KEY_ENABLE_CI, new KFormItemRadio(KFieldOptions.toRadioOptions(EnableCIEnum.values())));
        }
        //数据库字符集
        item(KEY_DB_CHARSET, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(DbEncodeEnum.values())));

        //区域设置 --仅linux
        if (SystemUtils.isLinuxSystem()) {
            // Locale choices start as those mapped to the UTF8 encoding value, until a charset
            // change replaces them.
            item(KEY_DB_LOCALE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(new DBEncodeLocalMapping().getLocalEnumsByEncodeValue(DbEncodeEnum.UTF8.getValue()))));
        }

        //数据块
        item(KEY_BLOCK_SIZE, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(BlockSizeEnum.values())));
        //认证方式
        item(KEY_AUTH_METHOD, new KFormItemComboBox(KFieldOptions.toComboBoxOptions(Arrays.stream(AuthMethodEnum.values()).filter(AuthMethodEnum::isSupportHostSocket).toArray(AuthMethodEnum[]::new))));

        // Runs for every changed item, and the item's key decides which dependent field is
        // updated.
        onChangedValues(item -> {
            String key = item.getKey();
            if (KEY_DB_MODE.equals(key)) {
                String dbMode = ((KRadioItem) item.getValue()).getValue();
                DbModeEnum dbModeEnum = DbModeEnum.fromValue(dbMode);
                // PG forces YES and MYSQL and SQLSERVER force NO, and in both cases the radio is
                // locked. Any other mode resets it to YES and lets the user change it. For
                // example, switching from MYSQL to another mode re-enables the radio with YES
                // selected.
                switch (dbModeEnum) {
                    case PG:
                        setItemInputValue(KEY_ENABLE_CI, FlagEnum.YES.getValue());
                        setItemInputEnable(KEY_ENABLE_CI, false);
                        break;
                    case MYSQL:
                    case SQLSERVER:
                        setItemInputValue(KEY_ENABLE_CI, FlagEnum.NO.getValue());
                        setItemInputEnable(KEY_ENABLE_CI, false);
                        break;
                    default:
                        setItemInputValue(KEY_ENABLE_CI, FlagEnum.YES.getValue());
                        setItemInputEnable(KEY_ENABLE_CI, true);
                        break;
                }
            }
            // This Linux check matches the one that guards creation of the locale item, so
            // getItemInput never looks up an item that was not added.
            if (SystemUtils.isLinuxSystem() && KEY_DB_CHARSET.equals(key)) {
                String encoding = item.getValue().toString();
                KFormItemComboBox itemInput = (KFormItemComboBox) getItemInput(KEY_DB_LOCALE);

                DbLocalEnum[] newLocaleOptions = new DBEncodeLocalMapping().getLocalEnumsByEncodeValue(encoding);

                // Replaces the locale options and selects the first locale mapped to the new
                // encoding.
                itemInput.setOptions(newLocaleOptions[0].getValue(), KFieldOptions.toComboBoxOptions(newLocaleOptions));
            }
        });
    }

}
