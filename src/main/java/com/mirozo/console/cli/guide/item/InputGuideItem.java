/*
 * Asks for a free-text value. It prints the title and default, then reads trimmed input, replaces
 * a blank answer with the default and, when a validator is supplied, repeats the prompt until the
 * validator returns true.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cli.utils.PrintUtils;

import java.util.function.Function;

public class InputGuideItem extends AbstractGuideItem<String> {

    /**
     * 标题
     */
    private String title;

    /**
     * 输入提示
     */
    private String inputTip;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 输入值校验
     */
    private Function<String, Boolean> validator;

    /**
     * 构造方法
     *
     * @param title        标题
     * @param inputTip     输入提示
     * @param defaultValue 默认值
     * @param validator    输入值校验
     */
    public InputGuideItem(String title, String inputTip, String defaultValue, Function<String, Boolean> validator) {
        this.title = title;
        this.inputTip = inputTip;
        this.defaultValue = defaultValue;
        this.validator = validator;
    }

    /**
     * 构造方法
     *
     * @param title        标题
     * @param inputTip     输入提示
     * @param defaultValue 默认值
     */
    public InputGuideItem(String title, String inputTip, String defaultValue) {
        this.title = title;
        this.inputTip = inputTip;
        this.defaultValue = defaultValue;
    }

    @Override
    public String show(boolean isBreakLine) {
        // 打印标题
        PrintUtils.println(title);
        // 打印默认值
        PrintUtils.printlnDefault(defaultValue);
        // 得到选项值文本
        String itemValue = check(stage -> {
            // 读取输入值
            String input = read(inputTip);
            // 获取实际的输入值
            String value = getValue(input, defaultValue);
            // 对值进行自定义检验
            if (validator != null && !validator.apply(value)) {
                // No message is printed here on rejection, so any explanation must come from the
                // validator itself.
                return CheckResult.error();
            }
            // With a null default and blank input, the value passed on is null.
            return CheckResult.success(value);
        });
        if (isBreakLine) {
            PrintUtils.printLineBreak();
        }
        return itemValue;
    }
}
