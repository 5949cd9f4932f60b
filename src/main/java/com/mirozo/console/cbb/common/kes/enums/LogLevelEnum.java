/*
 * Lists log levels as EnumOption entries whose title and value are the same uppercase text, so the
 * label shown is the stored string.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum LogLevelEnum implements EnumOption {
    DEBUG("DEBUG"),
    INFO("INFO"),
    NOTICE("NOTICE"),
    WARNING("WARNING"),
    ERROR("ERROR"),
    ALERT("ALERT"),
    CRIT("CRIT"),
    EMERG("EMERG");

    private final String value;

    LogLevelEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Looks up a level by its exact, case-sensitive text; "debug", null or any unlisted level
     * returns INFO.
     */
    public static LogLevelEnum fromValue(String value) {
        for (LogLevelEnum levelEnum : LogLevelEnum.values()) {
            if (levelEnum.value.equals(value)) {
                return levelEnum;
            }
        }
        return LogLevelEnum.INFO;
    }
}
