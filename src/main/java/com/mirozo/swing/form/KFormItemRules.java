/*
 * Static factories for inclusive integer bounds. Each returns a result-style KFormItemRule whose
 * error message contains the target number. A null value passes; any other value is cast to String
 * and parsed.
 */
package com.mirozo.swing.form;

public class KFormItemRules {

    /**
     * 大于等于
     */
    public static KFormItemRule greaterThanAndEqualRule(Integer targetValue) {
        return new KFormItemRule(value -> {
            if (value != null) {
                // compareTo is positive when the target is larger, so with target 5 the input "3"
                // fails with 不能小于5 while "5" passes.
                try {
                    if (targetValue.compareTo(Integer.valueOf((String)value)) > 0) {
                        return KFormItemRule.ValidatorResult.error(String.format("不能小于%s", targetValue));
                    }
                } catch (NumberFormatException e) {
                    return KFormItemRule.ValidatorResult.error(String.format("不能小于%s", targetValue));
                }
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    /**
     * 小于等于
     */
    public static KFormItemRule lessThanAndEqualRule(Integer targetValue) {
        return new KFormItemRule(value -> {
            if (value != null) {
                try {
                    if (targetValue.compareTo(Integer.valueOf((String)value)) < 0) {
                        return KFormItemRule.ValidatorResult.error(String.format("不能大于%s", targetValue));
                    }
                } catch (NumberFormatException e) {
                    return KFormItemRule.ValidatorResult.error(String.format("不能大于%s", targetValue));
                }
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

}
