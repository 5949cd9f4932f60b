/*
 * Address checks for form input: whether text is an IPv4 or IPv6 literal, and resolving a host name
 * to its address.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.console.cbb.common.utils.RegexUtils;
import com.mirozo.console.cbb.common.utils.ValidUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtil {

    /**
     * Hex digits, colons and dots only, so InetAddress parses the text as a literal and never asks
     * a name server.
     */
    private static final String IPV6_CHARS_REGEX = "[0-9a-fA-F:.]*:[0-9a-fA-F:.]*";

    public static boolean isIpv4Addr(String ip) {
        return ValidUtils.validIPV4(ip);
    }

    public static boolean isIpv6Addr(String ip) {
        if (ip == null || !RegexUtils.isMatch(IPV6_CHARS_REGEX, ip)) {
            return false;
        }
        try {
            InetAddress.getByName(ip);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    public static String getIPByHost(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }
}
