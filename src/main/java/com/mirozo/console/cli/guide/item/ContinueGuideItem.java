/*
 * Asks whether to go back, continue or exit by delegating to an EnumsGuideItem over the
 * ContinueEnum constants with CONTINUE as the default, then converts the chosen option back into
 * its enum constant by name.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import com.mirozo.console.cli.utils.PrintUtils;

public class ContinueGuideItem extends AbstractGuideItem<ContinueEnum> {

    @Override
    public ContinueEnum show(boolean isBreakLine) {
        PrintUtils.printLineBreak();
        // 构建枚举item
        EnumsGuideItem guideItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("COMMON.TEXT.CONTINUE.TITLE"),
                CLIResourceBundleUtils.getI18nStr("COMMON.TEXT.CONTINUE.TIP"), ContinueEnum.values(), ContinueEnum.CONTINUE);
        // The inner item always prints a trailing line break, whatever isBreakLine is.
        EnumOption option = guideItem.show(true);
        return ContinueEnum.valueOf(option.getValue());
    }
}
