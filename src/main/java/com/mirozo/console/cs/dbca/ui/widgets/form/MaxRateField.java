/*
 * Numeric text field paired with a bandwidth-unit combo box. A companion rule converts the entered
 * rate to kb/s and checks it against a fixed range.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.console.cbb.common.kes.enums.BandWidthEnum;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBox;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxValue;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.Collections;

/**
 * @Description: 最大速率输入框
 */
public class MaxRateField extends KFormItemTextFieldComboBox {

    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     * @param enable enable
     */
    public MaxRateField(KFormItemTextFieldComboBoxValue defaultValue, boolean enable) {
        // The unit box is 60 wide, the text part uses the number filter, and enable sets the
        // initial state.
        super(new KFormItemTextFieldComboBoxOptions(KFieldOptions.toComboBoxOptions(BandWidthEnum.values())).buildDefaultValue(defaultValue).buildCharFilters(Collections.singletonList(KTextFieldFilter.numberFilter())).buildComboBoxWidth(60).buildEnable(enable));
    }

    /**
     * 校验范围
     * @return 校验结果
     */
    public static KFormItemRule validRangeRule() {
        //数值范围为32kb/s-1024MB/s
        int minKbps = 32;
        // 1024 × 1024 = 1048576, the upper bound in kb/s that corresponds to 1024 MB/s.
        int maxKbps = 1024 * 1024;
        return new KFormItemRule(value -> {
            KFormItemTextFieldComboBoxValue maxRate = (KFormItemTextFieldComboBoxValue) value;
            String maxRateUnit = maxRate.getComboBoxValue();
            long maxRateValue = Long.parseLong(maxRate.getTextFiledValue());
            // Only the Mbps unit is scaled, and any other unit is treated as already being kb/s.
            // For example, 2 Mbps becomes 2048 and passes, while 20 in kb/s fails the minimum of
            // 32.
            if (maxRateUnit.equals(BandWidthEnum.Mbps.getValue())) {
                maxRateValue = maxRateValue * 1024;
            }
            if (maxRateValue < minKbps || maxRateValue > maxKbps) {
                return KFormItemRule.ValidatorResult.error("超出范围32kb/s-1024MB/s");
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }
}
