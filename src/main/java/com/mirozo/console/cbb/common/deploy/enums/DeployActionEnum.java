/*
 * Lists deploy progress steps. Each step carries a sort order and an i18n key; getName localizes
 * the key, while getValue returns the constant's name.
 */
package com.mirozo.console.cbb.common.deploy.enums;

import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

/***
 * 部署相关操作进度枚举类
 */
public enum DeployActionEnum implements IActionEnum {

    /**
     * The order numbers (190, 200, 201, 250) only rank the steps and leave gaps between them.
     */
    COMPRESS_SERVER_DIR(190, "ACTION_TYPE.COMPRESS_SERVER_DIR"),
    UPLOAD_DB_ZIP(200, "DEPLOY.ACTION_ENUM.UPLOAD_DB_ZIP"),
    UNZIP_DB_ZIP(201, "DEPLOY.ACTION_ENUM.UNZIP_DB_ZIP"),
    REMOVE_SERVER_DIR(250, "DEPLOY.ACTION_ENUM.REMOVE_SERVER_DIR");

    private final String i18nKey;
    private final int order;

    DeployActionEnum(int order, String i18nKey) {
        this.i18nKey = i18nKey;
        this.order = order;
    }

    @Override
    public String getName() {
        return ResourceBundleUtils.getI18nStr(i18nKey);
    }

    @Override
    public String getValue() {
        return name();
    }

    @Override
    public int getOrder() {
        return order;
    }
}
