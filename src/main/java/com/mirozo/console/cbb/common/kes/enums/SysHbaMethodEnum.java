/*
 * Authentication method keywords for host-based access rules; getValue returns the exact lowercase
 * keyword, including the hyphenated "scram-sha-256", and no lookup from text back to a constant is
 * offered.
 */
package com.mirozo.console.cbb.common.kes.enums;

public enum SysHbaMethodEnum {
    TRUST("trust"),
    REJECT("reject"),
    MD5("md5"),
    PASSWORD("password"),
    SCRAM_SHA_256("scram-sha-256"),
    GSS("gss"),
    SSPI("sspi"),
    IDENT("ident"),
    PEER("peer"),
    PAM("pam"),
    LDAP("ldap"),
    RADIUS("radius"),
    CERT("cert");


    private final String value;

    SysHbaMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
