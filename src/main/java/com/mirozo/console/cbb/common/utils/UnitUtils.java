/*
 * Formats a byte count with two decimals and a binary unit from B up to TB.
 */
package com.mirozo.console.cbb.common.utils;

public class UnitUtils {

    public static String humanizeBytes(long bytes) {
        //增加文件的单位，把byte 转换为 B、KB、MB、GB、TB
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        long[] thresholds = new long[]{1,
                1 << 10,
                1 << 20,
                1 << 30,
                1L << 40};

        int unitIndex = 0;
        // Advances while the count reaches the next power of 1024; for example, 1536 stops at KB
        // and gives 1.50 KB. Zero or a negative count stays at B. Anything from 1 TB up is shown
        // in TB, e.g. 1024.00 TB for 2^50. The decimal separator follows the default locale.
        while (unitIndex < units.length - 1 && bytes >= thresholds[unitIndex + 1]) {
            unitIndex++;
        }

        double size = (double) bytes / thresholds[unitIndex];
        String formattedSize = String.format("%.2f", size);
        return formattedSize + " " + units[unitIndex];
    }
}
