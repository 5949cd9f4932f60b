/*
 * Maps the stored flags "0" and "1" to the not-deployed and deployed states, with localized titles
 * and lookup helpers.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

/**
 * 是否已经变更成了scmd部署
 */
public enum ScmdDeployEnum implements EnumOption {

    /**
     * "0" stands for the not-deployed state. fromValue also falls back to this constant.
     */
    UN_DEPLOY("0", "SCMD_DEPLOY_ENUM.UN_DEPLOY"),

    DEPLOYED("1", "SCMD_DEPLOY_ENUM.DEPLOYED");

    private final String value;

    private final String i18nKey;

    ScmdDeployEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr(i18nKey);
    }

    /**
     * Returns false for null or for any string other than "0", even though fromValue maps those
     * inputs to UN_DEPLOY.
     */
    public static boolean isUnDeploy(String value) {
        return UN_DEPLOY.getValue().equals(value);
    }

    public static boolean isDeploy(String value) {
        return DEPLOYED.getValue().equals(value);
    }

    /**
     * For example, "1" gives DEPLOYED, while "0", null or "2" give UN_DEPLOY. The fallback means
     * this method never returns null.
     */
    public static ScmdDeployEnum fromValue(String value) {
        for (ScmdDeployEnum columnType : values()) {
            if (columnType.value.equals(value)) {
                return columnType;
            }
        }
        return UN_DEPLOY;
    }

}
