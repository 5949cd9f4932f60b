/*
 * Turns text printed by the kingbase binary into values: the version token from --version output,
 * the license format code derived from that version, and a CheckLicenseResult from --check-license
 * output. All methods are static and keep no state. parseLicenseVersion reuses parseVersion, and
 * parseCheckLicense calls two private scanners that each rescan the whole output for the block
 * after the first line starting with "Warning".
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.utils.RegexUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class KingbaseCmdParser {


    /**
     * license check command output:
     * Check successfully. license file will expire in ...
     */
    private static final String CHECK_LICENSE_SUCCESS_PREFIX = "Check successfully.";

    /**
     * license check command output:
     * Check failed. #reason#
     */
    private static final String CHECK_LICENSE_FAILED_PREFIX = "Check failed.";

    /**
     * license check command output:
     * Warning: #disabledItems_list#
     * These controls are disabled ...
     */
    private static final String CHECK_LICENSE_WARNING_PREFIX = "Warning";

    /**
     * license check command output:
     * Check successfully. license will never expires.
     */
    private static final String CHECK_LICENSE_NEVER_EXPIRES_PREFIX = "license will never expires";


    /**
     * kingbase --version
     * kingbase (KingbaseES) V009R001C010 => V009R001C010
     */
    public static String parseVersion(String content) {
        // Splits on single spaces and keeps the last token, so "kingbase (KingbaseES)
        // V009R004C012" gives "V009R004C012". Stripping whitespace removes a trailing newline left
        // on that token. Input made only of spaces splits to an empty array, so the content is
        // returned unchanged.
        String[] items = content.split(" ");
        if (items.length > 0) {
            return items[items.length - 1].replaceAll("\\s+", "");
        }
        return content;
    }


    /**
     * 根据数据库版本返回对应的 license 版本：较早的版本返回 300，其余返回 400，解析不到版本时返回空串
     */

    public static String parseLicenseVersion(String content) {
        // Versions are compared character by character. "V009R004C012" contains "V009R004" and
        // sorts before "V009R004C016", so it gives "300". "V009R002C014" is not below
        // "V009R002C012", so it gives "400". Any V008 version gives "300", and release lines not
        // listed give "400".
        String v = parseVersion(content);
        if (StringUtils.isNotBlank(v)) {
            if (v.contains("V008")) {
                return "300";
            } else if (v.contains("V009R001") && v.compareTo("V009R001C010") < 0) {
                return "300";
            } else if (v.contains("V009R002") && v.compareTo("V009R002C012") < 0) {
                return "300";
            } else if (v.contains("V009R003") && v.compareTo("V009R003C015") < 0) {
                return "300";
            } else if (v.contains("V009R004") && v.compareTo("V009R004C016") < 0) {
                return "300";
            } else {
                return "400";
            }
        }
        return "";
    }

    /**
     * kingbase --check-license
     */
    public static CheckLicenseResult parseCheckLicense(String content) {
        // The first line that starts with the success or the failure prefix decides the result.
        // Output with neither prefix becomes an error carrying a fixed unknown-error message.
        String[] lines = content.split("\n");
        for (String line : lines) {
            if (line.startsWith(CHECK_LICENSE_SUCCESS_PREFIX)) {
                boolean isNeverExpire = line.contains(CHECK_LICENSE_NEVER_EXPIRES_PREFIX);
                // The expiry is the text matching the yyyy-MM-dd digit pattern. The never-expire
                // sample line contains no such date.
                String expire = RegexUtils.getStrByRegex("\\d{4}-\\d{2}-\\d{2}", line);
                CheckLicenseResult result = CheckLicenseResult.success(content, isNeverExpire, expire);

                // Disabled items are searched in the whole output, not just after this line. The
                // warning message is set only when at least one item was found.
                List<String> disabledItems = findLicenseDisabledItems(content);
                result.setDisabledItems(disabledItems);
                if(!disabledItems.isEmpty()){
                    result.setMessage(findWarningMsg(content));
                }
                return result;
            } else if (line.startsWith(CHECK_LICENSE_FAILED_PREFIX)) {
                // The reason is the rest of the line after the prefix, trimmed: "Check failed.
                // License file expired." gives "License file expired.".
                return CheckLicenseResult.error(content, line.substring(CHECK_LICENSE_FAILED_PREFIX.length()).trim());
            }
        }

        return CheckLicenseResult.error(content, "未知错误");
    }

    /**
     * Collects the trimmed lines that start with whitespace after the first "Warning" line. It
     * stops at the first line without leading whitespace, and an empty line also stops it. For the
     * sample warning output this gives Psync, repmgr, hot standby and PITR.
     */
    private static List<String> findLicenseDisabledItems(String content) {
        List<String> disabledItems = new ArrayList<>();
        String[] lines = content.split("\n");
        boolean isWarning = false;
        for (String line : lines) {
            if (line.startsWith("Warning")) {
                isWarning = true;
            } else if (isWarning) {
                // Warning 后面空格开头的是需要检查的许可项
                if (line.matches("^\\s+.*")) {
                    String item = line.trim();
                    if (StringUtils.isNotBlank(item)) {
                        disabledItems.add(item);
                    }
                } else {
                    // 不是空格开头，说明许可项检查已经结束
                    break;
                }
            }
        }
        return disabledItems;
    }

    /**
     * Unlike the item scan, this never stops. It appends every non-blank, unindented line after
     * "Warning" up to the end, with no separator, so the sample yields the three explanation lines
     * and the reload line run together.
     */
    private static String findWarningMsg(String content) {
        StringBuilder msg = new StringBuilder();
        String[] lines = content.split("\n");
        boolean isWarning = false;
        for (String line : lines) {
            if (line.startsWith("Warning")) {
                isWarning = true;
            } else if (isWarning) {
                if (StringUtils.isNotBlank(line) && !line.matches("^\\s+.*")) {
                    // 不是空格开头，有内容的行
                    msg.append(line);
                }
            }
        }
        return msg.toString();
    }

    /**
     * Runs the version, license-version and three license-check paths on sample outputs and prints
     * one field of each.
     */
    public static void main(String[] args) {
        String versionText = "kingbase (KingbaseES) V009R004C012";
        String version = parseVersion(versionText);
        System.out.println(version);

        System.out.println(parseLicenseVersion(versionText));

        String successText = "Checking license file: /home/demo/KingbaseES/V9R2/KESRealPro/V009R002C014/license.dat\n" +
                "\n" +
                "License序列号 --- 启用 --- D4B16E02-63BD-11F0-9337-000C29CBE49F\n" +
                "生产日期 --- 启用 --- 2025-07-18\n" +
                "产品名称 --- 启用 --- KingbaseES\n" +
                "产品线名称 --- 启用 --- 数据库\n" +
                "产品版本号 --- 启用 --- V009R002C\n" +
                "浮动基准日期 ------ 启用\n" +
                "细分版本 --- 启用 --- oracle兼容版\n" +
                "用户名称 --- 启用 --- 90天试用授权\n" +
                "项目名称 --- 启用 --- oracle试用授权\n" +
                "容器名称 --- 禁用 --- 禁用\n" +
                "MAC地址 --- 启用 --- 00:00:00:00:00:00\n" +
                "有效期间 --- 启用 --- 90\n" +
                "最大连接数 --- 启用 --- 0\n" +
                "\n" +
                "Check successfully. license file will expire in 2026-04-19.";
        CheckLicenseResult successResult = parseCheckLicense(successText);
        System.out.println(successResult.getExpire());

        String neverExpireText = "Checking license file: /home/demo/KingbaseES/V9/KESRealPro/V009R002C014/license.dat\n" +
                "Check successfully. license will never expires.";
        CheckLicenseResult neverExpireResult = parseCheckLicense(neverExpireText);
        System.out.println(neverExpireResult.isNeverExpire());

        String warningText = "Checking license file: /home/demo/KingbaseES/V9/KESRealPro/V009R002C014/license.dat\n" +
                "Check successfully. license will never expires.\n" +
                "Warning:\n" +
                "    Psync\n" +
                "    repmgr\n" +
                "    hot standby\n" +
                "    PITR\n" +
                "These controls are disabled in the current license file. If you do not enable these controls,\n" +
                "the program to close and exit when the corresponding function is turned on.\n" +
                "If you are unsure of the impact, please contact the license provider.\n" +
                "Reload successfully. ";
        CheckLicenseResult waringResult = parseCheckLicense(warningText);
        System.out.println(waringResult.getDisabledItems());

        String failedText = "Checking license file: /home/demo/KingbaseES/V9/KESRealPro/V009R002C014/license.dat\n" +
                "Check failed. License file expired.";
        CheckLicenseResult failedResult = parseCheckLicense(failedText);
        System.out.println(failedResult.isNeverExpire());

    }
}
