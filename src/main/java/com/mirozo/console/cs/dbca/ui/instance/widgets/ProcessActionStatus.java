/*
 * States of a process step, each carrying a resource-bundle key. getTitle looks up the localized
 * text on every call instead of caching it.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

public enum ProcessActionStatus {
    UNDO("PROCESS_ACTION_STATUS.UNDO"),
    DOING("PROCESS_ACTION_STATUS.DOING"),
    DONE_SUCCESS("PROCESS_ACTION_STATUS.DONE_SUCCESS"),
    DONE_FAILED("PROCESS_ACTION_STATUS.DONE_FAILED");

    private final String i18nKey;
    ProcessActionStatus(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(this.i18nKey);
    }
}
