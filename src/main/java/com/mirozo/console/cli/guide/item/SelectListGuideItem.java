/*
 * Lets the user pick one element of a list by its 1-based position and returns that element.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cli.utils.PrintUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SelectListGuideItem<T> extends AbstractGuideItem<T> {

    /**
     * 选择提示
     */
    private String selectTip;

    /**
     * 可选列表
     */
    private List<T> list;

    public SelectListGuideItem(String selectTip, List<T> list) {
        this.selectTip = selectTip;
        this.list = list;
    }

    @Override
    public T show(boolean isBreakLine) {
        String indexStr = check(stage -> {
            try {
                // 读取输入的值
                String input = read(selectTip);
                // There is no default here, so blank input is rejected without a message and the
                // prompt repeats.
                if (StringUtils.isBlank(input)) {
                    return CheckResult.error();
                }
                // 判断输入值是否在正确范围
                int value = Integer.parseInt(input);
                if (value < 1 || value > list.size()) {
                    PrintUtils.printlnI18nKey("COMMON.ERROR.VALUE.RANGE", getIndexRange(list.size()));
                    return CheckResult.error();
                }
                // Input "2" on a two-element list becomes index "1", which list.get resolves to
                // the second element.
                return CheckResult.success(String.valueOf(value - 1));
            } catch (NumberFormatException e) {
                PrintUtils.printlnI18nKey("COMMON.ERROR.VALUE.RANGE", getIndexRange(list.size()));
                return CheckResult.error();
            }
        });
        if (isBreakLine) {
            PrintUtils.printLineBreak();
        }
        return list.get(Integer.parseInt(indexStr));
    }
}
