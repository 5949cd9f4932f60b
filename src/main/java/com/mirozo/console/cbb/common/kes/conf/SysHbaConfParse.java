/*
 * Parses one host-based authentication record line into a SysHbaConf by trying the four whole-line
 * patterns from SysHbaConfRecordRegex. The named groups fill the fields. Address and options
 * become "" when the matching pattern lacks them. It returns null when no pattern matches.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysHbaConfParse {
    public static SysHbaConf lineToSysHbaConf(String line) {
        // The patterns are tried in this order, and each match replaces the previous result, so if
        // a line matches more than one pattern, the last one wins.
        String[] regexs = new String[]{
                SysHbaConfRecordRegex.LOCAL_DATABASE_USER_METHOD,
                SysHbaConfRecordRegex.LOCAL_DATABASE_USER_METHOD_OPTIONS,
                SysHbaConfRecordRegex.HOST_DATABASE_USER_ADDRESS_METHOD,
                SysHbaConfRecordRegex.HOST_DATABASE_USER_ADDRESS_METHOD_OPTIONS
        };

        SysHbaConf sysHbaConf = null;

        for (String regex : regexs) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(line);

            // matches() must cover the whole line, so comment lines, blank lines, extra fields or
            // an unknown record type all fail every pattern.
            if (matcher.matches()) {
                sysHbaConf = new SysHbaConf();
                sysHbaConf.setType(matcher.group("type"));
                sysHbaConf.setDatabase(matcher.group("database"));
                sysHbaConf.setUser(matcher.group("user"));
                sysHbaConf.setMethod(matcher.group("method"));
                // group() throws when the pattern has no such named group
                try {
                    sysHbaConf.setAddress(matcher.group("address"));
                } catch (IllegalArgumentException e) {
                    sysHbaConf.setAddress("");
                }

                try {
                    sysHbaConf.setOptions(matcher.group("options"));
                } catch (IllegalArgumentException e) {
                    sysHbaConf.setOptions("");
                }
            }
        }

        // Null means the line matched none of the patterns, so callers must check for it before
        // use.
        return sysHbaConf;
    }
}
