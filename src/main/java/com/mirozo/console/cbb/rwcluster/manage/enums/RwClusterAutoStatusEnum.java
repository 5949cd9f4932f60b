/*
 * Maps the monitoring pause flag: "yes" is PAUSE and "no" is UNPAUSE, with INVISIBLE for anything
 * else.
 */
package com.mirozo.console.cbb.rwcluster.manage.enums;

import com.mirozo.console.cbb.common.EnumOption;

/**
 * rw监视状态值信息
 *
 */
public enum RwClusterAutoStatusEnum implements EnumOption {
    PAUSE("yes"),
    UNPAUSE("no"),
    INVISIBLE("");

    private final String value;

    RwClusterAutoStatusEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        // The title is the constant name, not a localized text.
        return this.name();
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * 根据value生成枚举
     *
     * @param value 状态值
     * @return 枚举
     */
    public static RwClusterAutoStatusEnum fromValue(String value) {
        for (RwClusterAutoStatusEnum statusType : values()) {
            if (statusType.value.equals(value)) {
                return statusType;
            }
        }
        // Any value other than "yes" or "no", including null, gives INVISIBLE.
        return RwClusterAutoStatusEnum.INVISIBLE;
    }
}
