/*
 * Offers a numbered menu of options and returns the chosen one. It prints the title, each option
 * with its number counted from 1, and the default's menu number, then loops through check until
 * the input is a number from 1 to the option count. The callback hands back the zero-based index,
 * which selects the returned option.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cli.utils.PrintUtils;

public class EnumsGuideItem extends AbstractGuideItem<EnumOption> {

    /**
     * 标题
     */
    private String title;

    /**
     * 输入提示
     */
    private String inputTip;

    /**
     * 枚举对象数组
     */
    private EnumOption[] enums;

    /**
     * 默认值
     */
    private EnumOption defaultEnum;

    /**
     * 构造方法
     *
     * @param title       标题
     * @param inputTip    输入提示
     * @param enums       枚举数组
     * @param defaultEnum 默认枚举值
     */
    public EnumsGuideItem(String title, String inputTip, EnumOption[] enums, EnumOption defaultEnum) {
        this.title = title;
        this.inputTip = inputTip;
        this.enums = enums;
        this.defaultEnum = defaultEnum;
    }

    @Override
    public EnumOption show(boolean isBreakLine) {
        // 打印标题
        PrintUtils.println(title);
        printlnEnums(enums);
        // 默认值处理
        String defaultValue = getEnumDefaultValue(enums, defaultEnum);
        PrintUtils.printlnDefault(defaultValue);
        // 得到下标值
        String enumIndex = check(stage -> {
            try {
                // 读取输入值
                String input = read(inputTip);
                // 获取实际的输入值
                String value = getValue(input, defaultValue);
                // 判断输入值是否在正确范围
                int index = Integer.parseInt(value);
                if (index < 1 || index > enums.length) {
                    PrintUtils.printlnI18nKey("COMMON.ERROR.VALUE.RANGE", getIndexRange(enums.length));
                    return CheckResult.error();
                }
                // Converting to a zero-based index here means the final lookup needs no further
                // adjustment; input 2 yields "1" and then enums[1].
                return CheckResult.success(String.valueOf(index - 1));
            } catch (NumberFormatException e) {
                PrintUtils.printlnI18nKey("COMMON.ERROR.VALUE.RANGE", getIndexRange(enums.length));
                return CheckResult.error();
            }
        });
        if (isBreakLine) {
            PrintUtils.printLineBreak();
        }
        return enums[Integer.parseInt(enumIndex)];
    }


    /**
     * 打印此枚举项所有属性值
     *
     * @param enums 枚举值数组
     */
    private void printlnEnums(EnumOption[] enums) {
        for (int i = 0; i < enums.length; i++) {
            PrintUtils.printlnOption(i + 1, enums[i].getTitle());
        }
    }

    /**
     * 获取初始化的值
     *
     * @param enums       对应枚举值
     * @param defaultEnum 默认枚举值
     * @return 显示初始值
     */
    private String getEnumDefaultValue(EnumOption[] enums, EnumOption defaultEnum) {
        for (int i = 0; i < enums.length; i++) {
            // Options are matched by getValue rather than by identity; if none matches, the first
            // option becomes the default.
            if (defaultEnum.getValue().equals(enums[i].getValue())) {
                return String.valueOf(i + 1);
            }
        }
        return "1";
    }
}
