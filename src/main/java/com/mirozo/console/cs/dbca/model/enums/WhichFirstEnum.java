/*
 * Lists the two ordering choices, server first or data first, with localized titles; each option's
 * value is the constant's name.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum  WhichFirstEnum implements EnumOption {

    SERVER_FIRST("RW_CLUSTER.PARAMS.SERVER_FIRST"),
    DATA_FIRST("RW_CLUSTER.PARAMS.DATA_FIRST");

    /**
     * 标题国际化键
     */
    private final String i18nKey;

    WhichFirstEnum(String i18nKey) {
        this.i18nKey = i18nKey;
    }

	@Override
	public String getTitle() {
		return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
	}

	/**
	 * The value is the constant's name, such as "SERVER_FIRST", so renaming a constant changes the
	 * value it reports.
	 */
	@Override
	public String getValue() {
		return name();
	}

}
