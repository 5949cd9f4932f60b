/*
 * Names the two separator styles a directory object can target, plus UN_KNOW for no choice; each
 * constant carries its separator string.
 */
package com.mirozo.console.cbb.common.kes.dir;

public enum  FileSeparatorType {
    UNIX("/"),WIN("\\"),UN_KNOW("");

    private final String value;

    FileSeparatorType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
