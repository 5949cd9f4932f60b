/*
 * Enumerates the steps an instance operation can record in its action log, each with a display
 * order and an i18n key. getName resolves the key to a localized label on every call. getValue
 * returns the constant's own name, for example "INIT_DB", as a stable identifier.
 */
package com.mirozo.console.cbb.instance.enums;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 操作类型枚举
 */
public enum ActionEnum implements IActionEnum {

    /**
     * Orders are not unique. STOP_DB_INSTANCE and RESTART_DB_INSTANCE both use 15, and the three
     * ALTER_* constants share 70, so sorting by getOrder alone leaves their relative position
     * unspecified.
     */
    INIT_DB(0, "ACTION_TYPE.INIT_DB"),
    START_DB_INSTANCE(10, "ACTION_TYPE.START_DB_INSTANCE"),
    STOP_DB_INSTANCE(15, "ACTION_TYPE.STOP_DB_INSTANCE"),
    RESTART_DB_INSTANCE(15, "ACTION_TYPE.RESTART_DB_INSTANCE"),
    RELOAD_DB_INSTANCE(20, "ACTION_TYPE.RELOAD_DB_INSTANCE"),
    SET_CONF_PARAMS(30, "ACTION_TYPE.SET_CONF_PARAMS"),
    SET_PLUGIN_PARAMS(40, "ACTION_TYPE.SET_PLUGIN_PARAMS"),
    SET_SYS_HBA_CONF(50, "ACTION_TYPE.SET_SYS_HBA_CONF"),
    LOAD_EXTENSIONS(60, "ACTION_TYPE.LOAD_EXTENSIONS"),
    REMOVE_EXTENSIONS(65, "ACTION_TYPE.REMOVE_EXTENSIONS"),
    ALTER_SSO_SAO_PWD(70, "ACTION_TYPE.ALTER_SSO_SAO_PWD"),
    ALTER_SSO_PWD(70, "ACTION_TYPE.ALTER_SSO_PWD"),
    ALTER_SAO_PWD(70, "ACTION_TYPE.ALTER_SAO_PWD"),
    SERVICE_DB_INSTANCE(80, "ACTION_TYPE.SERVICE_DB_INSTANCE"),
    UN_SERVICE_DB_INSTANCE(85, "ACTION_TYPE.UN_SERVICE_DB_INSTANCE"),
    REGISTER_DB_INSTANCE(90, "ACTION_TYPE.REGISTER_DB_INSTANCE"),
    DELETE_DATA_DIRECTORY(100, "ACTION_TYPE.DELETE_DATA_DIRECTORY");

    private final String i18nKey;
    private final int order;

    ActionEnum(int order, String i18nKey) {
        this.i18nKey = i18nKey;
        this.order = order;
    }

    @Override
    public String getName() {
        // Looked up each time rather than cached, so the label follows the resource bundle for the
        // current locale.
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return this.name();
    }

    @Override
    public int getOrder() {
        return this.order;
    }
}
