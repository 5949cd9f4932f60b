/*
 * Lists the back, continue and exit choices offered after a guide step, each showing a localised
 * title looked up by its key at call time and identified by its constant name.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;

public enum ContinueEnum implements EnumOption {

    /**
     * 返回上一页
     */
    BACK("CONTINUE_ITEM_ENUM.BACK"),

    /**
     * 继续执行
     */
    CONTINUE("CONTINUE_ITEM_ENUM.CONTINUE"),

    /**
     * 退出
     */
    EXIT("CONTINUE_ITEM_ENUM.EXIT"),

    ;

    /**
     * 国际化key
     */
    private final String i18nKey;

    /**
     * 构造方法
     *
     * @param i18nKey 国际化key
     */
    ContinueEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        return CLIResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        // Returning the constant name lets callers map a chosen option back with valueOf.
        return name();
    }
}
