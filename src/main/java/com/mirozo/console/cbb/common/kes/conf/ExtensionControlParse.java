/*
 * Builds one ExtensionControl per control file in the extension directory derived from a binary
 * directory. getKesExtensions lists the files, and fileToKesExtension reads each file's lines to
 * fill in the name, comment, default version and requires values.
 */
package com.mirozo.console.cbb.common.kes.conf;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.RegexUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ExtensionControlParse {

    private static final String EXTENSION_DESC_SUFFIX = "control";

    /**
     * 将扩展插件控制文件转换为 KesExtension
     */
    private static ExtensionControl fileToKesExtension(File controlFile) {
        try {
            ExtensionControl kesExtension = new ExtensionControl();
            kesExtension.setName(FileUtils.getFileName(controlFile));
            Stream<String> lines = ConFileUtils.getEnableLinesStream(controlFile);
            // Every line is tested against all three patterns, so when a key appears more than
            // once the last matching line wins.
            lines.forEach(line -> {
                // The greedy group runs to the last quote on the line, so comment = 'a' x 'b'
                // yields a' x 'b rather than a.
                String commentRegex = "\\s*comment\\s*=\\s*'(.*)'.*";
                if (RegexUtils.isMatch(commentRegex, line)) {
                    kesExtension.setComment(RegexUtils.getGroups(commentRegex, line).get(0));
                }
                String defaultVersion = "\\s*default_version\\s*=\\s*'(.*)'.*";
                if (RegexUtils.isMatch(defaultVersion, line)) {
                    kesExtension.setDefaultVersion(RegexUtils.getGroups(defaultVersion, line).get(0));
                }
                String requires = "\\s*requires\\s*=\\s*'(.*)'.*";
                if (RegexUtils.isMatch(requires, line)) {
                    kesExtension.setRequires(RegexUtils.getGroups(requires, line).get(0));
                }
            });
            return kesExtension;
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so one unreadable file aborts the
            // whole listing.
            throw new UnKnowException(e);
        }

    }

    /**
     * 获取kes插件信息
     *
     * @param binDir 二进制目录
     * @return 插件信息
     */
    public static List<ExtensionControl> getKesExtensions(String binDir) {
        String extensionPath = KesDir.buildByBinDir(binDir).getShareExtensionDir();
        // Only files with the control suffix are read; each yields exactly one entry, in the order
        // returned here.
        List<File> controlFiles = FileUtils.getSubFiles(extensionPath, EXTENSION_DESC_SUFFIX);
        List<ExtensionControl> kesExtensions = new ArrayList<>();
        for (File controlFile : controlFiles) {
            ExtensionControl kesExtension = fileToKesExtension(controlFile);
            kesExtensions.add(kesExtension);
        }
        return kesExtensions;
    }
}
