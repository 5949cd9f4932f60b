/*
 * Describes one check on a form value in one of three shapes: a required flag with a message, a
 * boolean test with a fixed message, or a function that returns a ValidatorResult with its own
 * success flag and message. Each constructor fills only the fields of its shape and leaves the
 * others null or false. Lombok's @Getter exposes every field. The two factories build result-style
 * rules, one for an inclusive integer range and one for a maximum text length.
 */
package com.mirozo.swing.form;

import java.util.function.Function;

import lombok.Data;
import lombok.Getter;

/**
 * 表单项的校验
 */
@Getter
public class KFormItemRule {

    private boolean isRequired;

    private String message;

    // 一个出错样式的校验器 校验值
    private Function<Object, Boolean> simpleValidator;

    private Function<Object, ValidatorResult> validator;

    /**
     * 创建一个必不为空的校验器
     * @param isRequired 是否必不为空
     */
    public KFormItemRule(boolean isRequired) {
        this.isRequired = isRequired;
        this.message = "";
        // Neither validator is set, so this rule carries only the required flag.
        this.simpleValidator = null;
    }

    public KFormItemRule(boolean isRequired, String message) {
        this.isRequired = isRequired;
        this.message = message;
        this.simpleValidator = null;
    }

    /**
     * 单校验器
     */
    public KFormItemRule(Function<Object, Boolean> validator, String message) {
        this.isRequired = false;
        this.message = message;
        this.simpleValidator = validator;
    }

    /**
     * 双校验器
     */
    public KFormItemRule(Function<Object, ValidatorResult> validator) {
        // The message stays null here because each ValidatorResult brings its own message.
        this.isRequired = false;
        this.validator = validator;
    }

    /**
     * 创建整数的数字校验, 左闭右闭
     * @param min 最小
     * @param max 最大
     * @param message 错误消息
     * @return KFormItemRule
     */
    public static KFormItemRule createScopeNumberItemRule(Integer min, Integer max, String message) {
        return new KFormItemRule(val -> {
            try {
                // A non-String value throws ClassCastException, and text that is not an integer,
                // including null, throws here as well; both land in the catch and fail with the
                // same message. With min 1 and max 10, "10" passes while "11" and "abc" fail.
                int value = Integer.parseInt((String) val);
                if (value < min || value > max) {
                    return ValidatorResult.error(message);
                }
            } catch (Exception e) {
                return ValidatorResult.error(message);
            }
            return ValidatorResult.success();
        });
    }

    /**
     * 创建长度限制输入
     * @param maxLength 最大长度
     * @param errorMessage 错误消息
     * @return KFormItemRule
     */
    public static KFormItemRule createLengthLimitItemRule(int maxLength, String errorMessage) {
        return new KFormItemRule(val -> {
            if (val != null) {
                String str = val.toString();
                // Length is taken from toString, so non-String values are measured by their text;
                // with maxLength 5, "abcde" passes and "abcdef" fails.
                if (str.length() > maxLength) {
                    return ValidatorResult.error(errorMessage);
                }
                return ValidatorResult.success();
            }
            // A null value always passes this rule.
            return ValidatorResult.success();
        });
    }

    @Data
    public static class ValidatorResult {
        private boolean isSuccess;
        private String message;

        public ValidatorResult(boolean isSuccess, String message) {
            this.isSuccess = isSuccess;
            this.message = message;
        }

        public static ValidatorResult success() {
            return new ValidatorResult(true, "");
        }

        public static ValidatorResult error(String message) {
            return new ValidatorResult(false, message);
        }

    }
}
