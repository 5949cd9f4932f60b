/*
 * Asks a yes/no question and turns the answer into a boolean. It prints the title and the default,
 * then reads "[y/n]" answers inside check until one of yes, y, no or n is given,
 * case-insensitively; a blank answer takes the default text.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cli.utils.PrintUtils;

import java.util.Arrays;
import java.util.stream.Stream;

public class ConfirmGuideItem extends AbstractGuideItem<Boolean> {

    /**
     * 标题
     */
    private String title;

    /**
     * 默认值
     */
    private boolean defaultValue = true;

    /**
     * 肯定的输入值
     */
    private final String[] yesValues = new String[] {"yes", "y"};

    /**
     * 否定的输入值
     */
    private final String[] noValues = new String[] {"no", "n"};

    /**
     * 构造方法
     *
     * @param title        标题
     */
    public ConfirmGuideItem(String title) {
        this.title = title;
    }

    /**
     * 构造方法
     *
     * @param title        标题
     * @param defaultValue 默认值
     */
    public ConfirmGuideItem(String title, boolean defaultValue) {
        this.title = title;
        this.defaultValue = defaultValue;
    }

    @Override
    public Boolean show(boolean isBreakLine) {
        // The default is shown and substituted as "yes" or "no", the first entry of each array.
        String defaultText = getDefaultStr(defaultValue);
        PrintUtils.println(title);
        // 打印默认值
        PrintUtils.printlnDefault(defaultText);
        // 得到选项值文本
        String itemValue = check(stage -> {
            // 读取输入值
            String input = read("[y/n]");
            // 获取实际的输入值
            String value = getValue(input, defaultText);
            // 判断输入值是否在正确范围
            if (!this.isValidValue(value)) {
                // Rejected input prints the range message and the loop asks again.
                PrintUtils.printlnI18nKey("COMMON.ERROR.VALUE.RANGE", "y, n");
                return CheckResult.error();
            }
            return CheckResult.success(value);
        });
        if (isBreakLine) {
            PrintUtils.printLineBreak();
        }
        return toValue(itemValue);
    }

    /**
     * 获取初始化的字符串
     *
     * @param defaultValue 初始值
     * @return 显示初始值
     */
    private String getDefaultStr(boolean defaultValue) {
        return defaultValue ? yesValues[0] : noValues[0];
    }

    /**
     * 将字符串转为交互值
     *
     * @param text 交互文本
     * @return 交互值
     */
    private boolean toValue(String text) {
        // Only yes-values map to true; for example "Y" lowercases to "y" and gives true, while "N"
        // gives false. The text reaching here has already passed isValidValue.
        return Arrays.stream(yesValues).anyMatch(val -> val.equals(text.toLowerCase()));
    }

    /**
     * 判断输入值是否在正确的值范围内
     *
     * @param value 输入值
     * @return 是否
     */
    private boolean isValidValue(String value) {
        // Only the input is lowercased, so the arrays must stay lowercase for matching to work.
        return Stream.concat(Arrays.stream(yesValues), Arrays.stream(noValues))
                .anyMatch(val -> val.equals(value.toLowerCase()));
    }
}
