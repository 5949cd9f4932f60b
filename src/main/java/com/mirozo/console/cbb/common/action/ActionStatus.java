/*
 * Lifecycle states of a step as logged by Action, each tied to a resource-bundle key for its
 * display text.
 */
package com.mirozo.console.cbb.common.action;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 动作状态
 */
public enum ActionStatus {
    /**
     * 未开始
     */
    UN_START("ACTION_STATUS.UN_STARTED"),

    /**
     * 开始执行
     */
    STARTED("ACTION_STATUS.STARTED"),

    /**
     * 执行成功
     */
    SUCCESS("ACTION_STATUS.SUCCESS"),

    /**
     * 执行失败
     */
    FAILED("ACTION_STATUS.FAILED");

    /**
     * 国际化值
     */
    private final String i18nKey;

    ActionStatus(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * Resolves the key through ResourceBundleUtils on each call rather than caching the text.
     */
    public String getTitle() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }
}
