/*
 * Names the steps of restoring a backup, reported through action logs, each with an order number
 * and an i18n key for its localized name.
 */
package com.mirozo.console.cbb.sysrman.enums;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

public enum RestoreActionEnum implements IActionEnum {
    BACKUP_DATA_DIR(1, "SYSRMAN.RESTORE_ACTION_ENUM.BACKUP_DATA_DIR"),
    CALL_SYS_RMAN_RESTORE(2, "SYSRMAN.RESTORE_ACTION_ENUM.CALL_SYS_RMAN_RESTORE"),
    RESTART_INSTANCE(3, "SYSRMAN.RESTORE_ACTION_ENUM.RESTART_INSTANCE"),
    WAIT_RECOVERY_FINISH(4, "SYSRMAN.RESTORE_ACTION_ENUM.WAIT_RECOVERY_FINISH");

    private final String i18nKey;

    private final int order;

    RestoreActionEnum(int order, String i18nKey) {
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
