/*
 * Connection type keywords for host-based access rules, each returning its lowercase keyword, such
 * as "hostssl".
 */
package com.mirozo.console.cbb.common.kes.enums;

public enum SysHbaTypeEnum {
    LOCAL("local"),
    HOST("host"),
    HOST_SSL("hostssl");

    private final String value;

    SysHbaTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
