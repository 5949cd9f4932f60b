/*
 * Derives a license version from sys_config output text: "400" if the text contains
 * --with-license-400, and otherwise "300".
 */
package com.mirozo.console.cbb.common.kes.cmd;

/**
 * The sys_config parser
 */
public class SysConfigCmdParser {

    public static String getLicenseVersion(String content) {

        // content must not be null. Any text without the marker, including empty text, gives
        // "300".
        if (content.contains("--with-license-400")) {
            return "400";
        }
        return "300";

    }

}
