/*
 * Lists the IP address families; title and value are the uppercase family name, and fromValue maps
 * a string back to a constant.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum IPTypeEnum implements EnumOption {
    IPV4("IPV4"), IPV6("IPV6");

    String value;

    IPTypeEnum(String value) {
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
     * Case-sensitive: ipv6 in lower case does not match IPV6 and, like any unknown or null value,
     * gives IPV4.
     */
    public static IPTypeEnum fromValue(String value) {
        for (IPTypeEnum ipType : IPTypeEnum.values()) {
            if (ipType.value.equals(value)) {
                return ipType;
            }
        }
        return IPV4;
    }
}
