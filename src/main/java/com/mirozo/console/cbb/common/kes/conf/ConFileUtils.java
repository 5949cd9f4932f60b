/*
 * Reads KES configuration files as streams of lines and offers filtered views of them: all lines,
 * lines without comments or blanks, non-blank lines, and the lines after the leading comment
 * block. It can also return that leading comment block as text. Every view comes from
 * getLinesStream and uses isCommentLine for comment detection.
 */
package com.mirozo.console.cbb.common.kes.conf;

import com.mirozo.console.cbb.common.utils.RegexUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * kes配置文件相关工具类
 *
 */
public class ConFileUtils {

    /**
     * 判断可能含有空格的某行配置项是否表示注释的行
     *
     * @param line 某行文本
     * @return 是否表示注释的行
     */
    public static boolean isCommentLine(String line) {
        return RegexUtils.isMatch("\\s*#.*", line);
    }


    /**
     * 读取配置文件的内容的流
     *
     * @param file 配置文件的File
     * @return 配置文件内容的流
     * @throws IOException
     */
    public static Stream<String> getLinesStream(File file) throws IOException {
        // Files.lines keeps the file open until the stream is closed, so callers should consume
        // the returned streams in try-with-resources.
        return Files.lines(Paths.get(file.toURI()));
    }

    /**
     * 读取配置文件的内容的流(过滤注释行和空行)
     *
     * @param file 配置文件的File
     * @return 配置文件内容的流
     * @throws IOException
     */
    public static Stream<String> getEnableLinesStream(File file) throws IOException {
        return getLinesStream(file).filter(line -> !ConFileUtils.isCommentLine(line) && StringUtils.isNotBlank(line));
    }


    /**
     * 读取配置文件第一个非注释行之后的非空内容的流
     *
     * @param file 配置文件的File
     * @return 配置文件内容的流
     * @throws IOException
     */
    public static Stream<String> getContentLinesStream(File file) throws IOException {
        // The flag turns true at the first line isCommentLine rejects. That line itself is
        // dropped, and every later line passes, comments included, before blanks are removed. A
        // blank line never matches the comment pattern, so a blank line before any setting also
        // counts as that first line. The shared flag needs the stream to stay sequential.
        AtomicBoolean isFirstNoCommentLine = new AtomicBoolean(false);
        return getLinesStream(file).filter((line -> {

            if (!isFirstNoCommentLine.get()) {
                if (!isCommentLine(line)) {
                    isFirstNoCommentLine.set(true);

                }
                return false;
            }
            return true;
        })).filter(StringUtils::isNotBlank);
    }


    /**
     * 读取配置文件的内容的流(过滤空行)
     *
     * @param file 配置文件的File
     * @return 配置文件内容的流
     * @throws IOException
     */
    public static Stream<String> getNotBlankLinesStream(File file) throws IOException {
        return getLinesStream(file).filter(StringUtils::isNotBlank);
    }


    /**
     * 获取配置文件中第一个非注释行之前的说明
     *
     * @param file 配置文件的File
     * @return 说明
     */
    public static String getConfFileDescribe(File file) {
        StringBuilder content = new StringBuilder();
        try {
            // Collects the leading comment lines, each followed by "\n", and the first non-comment
            // line (a blank one included) ends collection. If the file cannot be opened, the
            // IOException is ignored and an empty string is returned.
            AtomicBoolean isFirstNoCommentLine = new AtomicBoolean(false);
            try (Stream<String> lines = getLinesStream(file)) {
                lines.forEach(line -> {
                    if (!isFirstNoCommentLine.get()) {
                        if (isCommentLine(line)) {
                            content.append(line).append("\n");
                        } else {
                            isFirstNoCommentLine.set(true);
                        }
                    }
                });
            }
        } catch (IOException e) {
            // ignore
        }
        return content.toString();
    }
}
