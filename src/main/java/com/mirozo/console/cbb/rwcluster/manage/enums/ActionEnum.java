/*
 * Lists the steps of building and starting a read/write cluster, each with a numeric order and an
 * i18n key for its display name. The orders are grouped by phase: 250–311 prepare the nodes and
 * end with NODE_DEPLOY_FINISH at 350, 400–430 initialise and create the nodes and end at 450,
 * 500–501 read cluster information and end at 600, and START_CLUSTER is 1000. getOrder returns
 * this number, not the declaration position.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/**
 * 操作类型
 *
 */
public enum ActionEnum implements IActionEnum {
    COMPRESS_SERVER_DIR(250, "ACTION_TYPE.COMPRESS_SERVER_DIR"),
    CREATE_KES_DIR(300, "ACTION_TYPE.CREATE_KES_DIR"),
    UPLOAD_DB_ZIP(301, "ACTION_TYPE.UPLOAD_DB_ZIP"),
    UNZIP_DB_ZIP(302, "ACTION_TYPE.UNZIP_DB_ZIP"),
    UPLOAD_LICENSE_FILE(303, "ACTION_TYPE.UPLOAD_LICENSE_FILE"),
    UPDATE_REPMGR_CONFIG_CONF(305, "ACTION_TYPE.UPDATE_REPMGR_CONFIG_CONF"),
    CREATE_ETC_DIR(306, "ACTION_TYPE.CREATE_ETC_DIR"),
    UPDATE_REPMGR_CONF(307, "ACTION_TYPE.UPDATE_REPMGR_CONF"),
    UPDATE_ALL_NODES_TOOLS_CONF(308, "ACTION_TYPE.UPADE_ALL_NODES_TOOLS_CONF"),
    CHMOD_ROOT_ARPING(310, "ACTION_TYPE.CHMOD_ROOT_ARPING"),
    /**
     * Uses the same i18n key as CHMOD_ROOT_ARPING, so both show the same name and only the order
     * and getValue tell them apart.
     */
    MANUAL_CHMOD_ROOT_ARPING(311, "ACTION_TYPE.CHMOD_ROOT_ARPING"),
    /**
     * The *_FINISH markers have an empty i18n key.
     */
    NODE_DEPLOY_FINISH(350, ""),

    REPMGR_INITDB(400, "ACTION_TYPE.REPMGR_INITDB"),
    UPDATE_ES_REP_COF(401, "ACTION_TYPE.UPDATE_ES_REP_COF"),
    CREATE_PRIMARY_NODE(410, "ACTION_TYPE.CREATE_PRIMARY_NODE"),
    CREATE_STANDBY_NODE(420, "ACTION_TYPE.CREATE_STANDBY_NODE"),
    CREATE_WITNESS_NODE(430, "ACTION_TYPE.CREATE_WITNESS_NODE"),
    NODE_CREATE_FINISH(450, ""),

    GET_REPMGR_CLUSTER_INFO(500, "ACTION_TYPE.GET_REPMGR_CLUSTER_INFO"),
    GET_PRIMARY_NODE_CONF_FILE(501, "ACTION_TYPE.GET_PRIMARY_NODE_CONF_FILE"),
    NODE_EXPAND_FINISH(600, ""),
    START_CLUSTER(1000, "ACTION_TYPE.START_CLUSTER"),
    /**
     * Declared last, but its order 10 is the smallest, so sorting by getOrder puts it first while
     * ordinal() puts it last.
     */
    REGISTER_CUSTER_INFO(10, "");

    /**
     * 排序
     */
    private final int order;

    private final String i18nKey;

    ActionEnum(int order, String i18nKey) {
        this.order = order;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getName() {
        return ResourceBundleUtils.getI18nStr(this.i18nKey);
    }

    @Override
    public String getValue() {
        // The value is the constant name, so renaming a constant changes the value that is passed
        // around.
        return this.name();
    }

    @Override
    public int getOrder() {
        return this.order;
    }
}
