/*
 * Reads the text result of a query to tell whether WAL replay is not paused.
 */
package com.mirozo.console.cbb.common.kes.model;

public class KsqlResultParse {
    /**
     * 是否没有暂停
     */
    public static boolean parseSysIsWalReplayPausedFalse(String content) {
        // Returns true only when there are more than three lines and the line at index 2 trims to
        // "f"; "t" or shorter output gives false.
        String[] lines = content.split("\\r?\\n");
        // 正常返回 f
        return lines.length > 3 && "f".equals(lines[2].trim());
    }
}
