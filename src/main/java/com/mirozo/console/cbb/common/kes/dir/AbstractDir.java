/*
 * Holds the separator style shared by the directory classes: getSeparator gives the character used
 * to join path parts, and replaceSeparator rewrites a finished path so every separator matches
 * that style. Subclasses build a path from a java.nio Path, then pass it through both methods.
 */
package com.mirozo.console.cbb.common.kes.dir;

import java.io.File;

/**
 * windows平台下，直接拼接'\'或者'/'容易出错
 * 平台路径在目录对象中保存一份，拼接路径时，用对应的分隔符即可
 *
 */
public abstract class AbstractDir {

    /**
     * Starts as UN_KNOW, so separators follow the host OS; the subclasses' setUnixDir methods
     * switch it to UNIX, and no shown code sets WIN.
     */
    protected FileSeparatorType separatorType = FileSeparatorType.UN_KNOW;

    protected String getSeparator() {
        String separator;
        switch (separatorType) {
            case WIN:
                separator = FileSeparatorType.WIN.getValue();
                break;
            case UNIX:
                separator = FileSeparatorType.UNIX.getValue();
                break;
            default:
                // UN_KNOW falls back to the running JVM's separator, so the same object yields
                // different strings on Windows and Unix hosts.
                separator = File.separator;
        }
        return separator;
    }

    protected String replaceSeparator(String path) {
        String newPath = path;
        // At most one branch runs, and with UN_KNOW the path comes back unchanged. Example under
        // UNIX: C:\a\b becomes C:/a/b.
        if (FileSeparatorType.WIN.equals(separatorType)) {
            newPath = path.replace(FileSeparatorType.UNIX.getValue(), FileSeparatorType.WIN.getValue());
        }
        if (FileSeparatorType.UNIX.equals(separatorType)) {
            newPath = path.replace(FileSeparatorType.WIN.getValue(), FileSeparatorType.UNIX.getValue());
        }
        return newPath;
    }
}
