/*
 * Menu operations of the console, each pairing a value, returned by getValue and matched by
 * fromValue, with a resource key for its localized title.
 */
package com.mirozo.console.cli.enums;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;

public enum CliOperateEnum implements EnumOption {
    CREATE("CREATE_INSTANCE", "OPERATE_ENUM.CREATE"),

    VIEW("VIEW_INSTANCE_LIST", "OPERATE_ENUM.VIEW"),

    REMOVE("REMOVE_INSTANCE", "OPERATE_ENUM.REMOVE"),

    START_STOP("START_OR_STOP_INSTANCE", "OPERATE_ENUM.START_STOP"),

    SERVICE("ADD_OR_REMOVE_SERVICE", "OPERATE_ENUM.SERVICE"),

    EXIT("EXIT", "OPERATE_ENUM.EXIT"),
    ;

    private final String value;

    private final String i18nKey;


    /**
     * Linear search by value; an unknown or null key matches nothing and yields CREATE rather than
     * an error, so a stray value opens the create guide.
     */
    public static CliOperateEnum fromValue(String key) {
        for(CliOperateEnum operateEnum :values()) {
            if(operateEnum.value.equals(key)) {
                return operateEnum;
            }
        }
        return CliOperateEnum.CREATE;
    }

    CliOperateEnum(String value, String i18nKey) {
        this.value = value;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getTitle() {
        // The title is looked up on each call, so it follows the current resource bundle rather
        // than being fixed at construction.
        return CLIResourceBundleUtils.getI18nStr(this.i18nKey);
    }

    @Override
    public String getValue() {
        return value;
    }
}
