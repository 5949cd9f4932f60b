/*
 * Names the steps of creating a backup task, reported through action logs, each with an order
 * number and an i18n key for its localized name.
 */
package com.mirozo.console.cbb.sysrman.enums;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum BackupActionEnum implements IActionEnum {
    SET_SYS_BACKUP_CONF(1, "SYSRMAN.ACTION_ENUM.SET_SYS_BACKUP_CONF"),
    CALL_SYS_BACKUP_INIT(2, "SYSRMAN.ACTION_ENUM.CALL_SYS_BACKUP_INIT"),
    CALL_SYS_BACKUP_START(3, "SYSRMAN.ACTION_ENUM.CALL_SYS_BACKUP_START");

    private final String i18nKey;

    private final int order;

    BackupActionEnum(int order, String i18nKey) {
        this.order = order;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getName() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return this.name();
    }

    @Override
    public int getOrder() {
        return order;
    }
}
