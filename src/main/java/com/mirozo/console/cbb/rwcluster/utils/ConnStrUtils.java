/*
 * Reads and rewrites the host entry of a space-separated key=value connection string through
 * RegexUtils, matching "host=" followed by word characters and dots, then a space.
 */
package com.mirozo.console.cbb.rwcluster.utils;

import com.mirozo.console.cbb.common.utils.RegexUtils;

import java.util.List;

public class ConnStrUtils {

    private static final String HOST_REGEX = "host=([\\w.]+) ";

    public static String getHost(String connStr) {
        // The added ".+" requires more text after the host's trailing space; when nothing matches,
        // an empty string is returned rather than null.
        List<String> items = RegexUtils.getGroups(HOST_REGEX.concat(".+"), connStr);
        return items.size() > 0 ? items.get(0) : "";
    }

    public static String replaceHost(String connStr, String host) {
        // The replacement puts back the trailing space that the pattern consumes, so the next key
        // stays separated from the new host.
        return RegexUtils.replaceAll(connStr, HOST_REGEX, String.format("host=%s ", host));
    }

    public static void main(String[] args) {
        String connStr = "host=192.168.45.208 user=esrep dbname=esrep port=64321 connect_timeout=10 keepalives=1 keepalives_idle=10 keepalives_interval=1 keepalives_count=3 tcp_user_timeout=9000";
        String s = ConnStrUtils.replaceHost(connStr, "192.168.45.33");
        System.out.println(s);
    }
}
