/*
 * Path helpers: locate the directory holding the running classes or jar, join path pieces into a
 * '/'-separated string, and compare two paths after normalization.
 */
package com.mirozo.console.cbb.common.utils;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 路径拼接的特殊处理
 */
public class PathUtils {
    /**
     * Uses the code-source location of this class: a classes directory is returned as its absolute
     * path, and a jar file yields the directory that contains it.
     */
    public static String getJarDir() {
        String dir = "";

        URL location = PathUtils.class.getProtectionDomain().getCodeSource().getLocation();
        File file;
        try {
            file = new File(location.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            file = new File(location.getPath());
        }

        if (file.isDirectory()) {
            // 以 class 目录运行时，返回该目录的绝对路径
            dir = file.getAbsolutePath();
        } else {
            // 打包为 JAR 文件时，返回父目录
            dir = file.getParent();
        }

        return dir;
    }

    /**
     * 拼接linux下的路径
     *
     * 拼接结果中的 “\” 统一替换为 “/”，构造类linux格式的路径。
     *
     * @param basePath 基路径
     * @param segments 需要拼接到基路径下的路径数组
     * @return 使用 “/” 分隔的路径
     */
    public static String joinPathForLinux(String basePath, String... segments) {
        // Each segment is resolved against the previous result, so an absolute segment replaces
        // everything before it. Backslashes are replaced last, so Windows separators become '/',
        // e.g. ("a", "b", "c.txt") gives a/b/c.txt.
        Path path = Paths.get(basePath);
        for (String segment : segments) {
            path = path.resolve(segment);
        }
        return path.toString().replace('\\', '/');
    }

    /**
     * 判断两条路径是是否相同
     *
     * @param leftPath 路径a
     * @param rightPath 路径b
     */
    public static boolean pathComparison(String leftPath, String rightPath) {
        // 将字符串转换为 Path 对象
        Path left = Paths.get(leftPath);
        Path right = Paths.get(rightPath);

        // 标准化路径，消除多余的斜杠和处理 . 和 ..
        left = left.normalize();
        // normalize is purely textual: a/./b matches a/b and a/../b matches b. A relative path
        // never equals an absolute one, and symbolic links are not resolved.
        right = right.normalize();

        // 返回布尔值，表示路径是否相同
        return left.equals(right);
    }
}
