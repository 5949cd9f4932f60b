/*
 * Regex fragments joined into four whole-line patterns for local and host-style access records.
 * They expose the named groups type, database, user, address, method and options that
 * SysHbaConfParse reads. Fields are separated by runs of whitespace, and leading and trailing
 * whitespace is allowed.
 */
package com.mirozo.console.cbb.common.kes.conf;

public class SysHbaConfRecordRegex {

    // 基础匹配
    public static final String RECORD_TYPE = "(?<type>host|hostssl|hostnossl|hostgssenc|hostnogssenc)";
    /**
     * Either a plain non-space token or a token containing a quoted part; the greedy ".*" lets a
     * quoted name span spaces, e.g. "my db".
     */
    public static final String REGEX_DATABASE = "(?<database>\\S+|\\S*\".*\"\\S*)";
    public static final String REGEX_USER = "(?<user>\\S+|\\S*\".*\"\\S*)";
    /**
     * A non-space token, with a separate IP mask after it when the next token holds a dot or a
     * colon, which no method name does; address and mask are captured together.
     */
    public static final String REGEX_ADDRESS = "(?<address>\\S+(?:\\s+\\S*[.:]\\S*)?+)";
    public static final String REGEX_METHOD = "(?<method>\\S+)";
    /**
     * One or more non-space tokens separated by whitespace; several option tokens are captured
     * together in the options group.
     */
    public static final String REGEX_OPTIONS = "(?<options>\\S+(?:\\s+\\S+)*)";

    // 基础模式：local Database User auth-method
    public static final String LOCAL_DATABASE_USER_METHOD = "\\s*(?<type>local)\\s+"+REGEX_DATABASE+"\\s+"+REGEX_USER+"\\s+"+REGEX_METHOD+"\\s*";

    // 基础模式：local Database User auth-method auth-options
    public static final String LOCAL_DATABASE_USER_METHOD_OPTIONS = "\\s*(?<type>local)\\s+"+REGEX_DATABASE+"\\s+"+REGEX_USER+"\\s+"+REGEX_METHOD+"\\s+"+REGEX_OPTIONS+"\\s*";

    // 基础模式：host Database User address   auth-method
    public static final String HOST_DATABASE_USER_ADDRESS_METHOD = "\\s*"+RECORD_TYPE+"\\s+"+REGEX_DATABASE+"\\s+"+REGEX_USER+"\\s+"+REGEX_ADDRESS+"\\s+"+REGEX_METHOD+"\\s*";

    // host Database User address auth-method auth-options
    public static final String HOST_DATABASE_USER_ADDRESS_METHOD_OPTIONS = "\\s*"+RECORD_TYPE+"\\s+"+REGEX_DATABASE+"\\s+"+REGEX_USER+"\\s+"+REGEX_ADDRESS+"\\s+"+REGEX_METHOD+"\\s+"+REGEX_OPTIONS+"\\s*";

}
