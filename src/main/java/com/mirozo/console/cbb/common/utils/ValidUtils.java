/*
 * Input format checks: a port number from 1 to 65535 and a dotted IPv4 address.
 */
package com.mirozo.console.cbb.common.utils;

/**
 * Validates port and IPv4 text with whole-string regex matches. null always fails.
 */
public class ValidUtils {

    private static final String PORT_REGEX = "\\d{1,5}";

    /**
     * Each octet is written 0 to 255 without leading zeros.
     */
    private static final String IPV4_REGEX =
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    public static boolean validPort(String port) {
        if (port == null || !RegexUtils.isMatch(PORT_REGEX, port)) {
            return false;
        }
        // Five digits at most cannot overflow int, and leading zeros pass, so "00080" gives 80.
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }

    public static boolean validIPV4(String ip) {
        return ip != null && RegexUtils.isMatch(IPV4_REGEX, ip);
    }
}
