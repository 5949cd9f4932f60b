/*
 * Lists the authentication methods, each with a string value and two flags that callers can test.
 * fromValue maps a string back to a constant and falls back to SCRAM_SHA_256.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum AuthMethodEnum implements EnumOption {
    SCRAM_SHA_256("scram-sha-256", true, false),
    MD5("md5", true, false),
    SCRAM_SM3("scram-sm3", true, true),
    SM3("sm3", true, true),
    SM4("sm4", true, true),
    TRUST("trust", false, false);


    private final String value;
    /**
     * False only for TRUST.
     */
    private final boolean isSupportHostSocket;
    /**
     * True only for SCRAM_SM3, SM3 and SM4.
     */
    private final boolean isBcprov;

    private AuthMethodEnum(String value, boolean isSupportHostSocket, boolean isBcprov) {
        this.value = value;
        this.isSupportHostSocket = isSupportHostSocket;
        this.isBcprov = isBcprov;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public boolean isSupportHostSocket() {
        return isSupportHostSocket;
    }

    public boolean isBcprov() {
        return isBcprov;
    }

    /**
     * The match is exact and case-sensitive; an unknown, differently cased or null value gives
     * SCRAM_SHA_256, e.g. MD5 in capitals falls through to the default.
     */
    public static AuthMethodEnum fromValue(String value) {
        for (AuthMethodEnum operateEnum : AuthMethodEnum.values()) {
            if (operateEnum.value.equals(value)) {
                return operateEnum;
            }
        }
        return SCRAM_SHA_256;
    }
}
