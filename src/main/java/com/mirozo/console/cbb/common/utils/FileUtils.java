/*
 * Static helpers for local files: writing files, listing a directory's entries, deleting files and
 * directory trees, and reading lines. The string writer goes through getFile, which creates
 * missing parent directories and an empty file first. The create and list calls wrap IO failures
 * in UnKnowException, while the check and read calls report them as false or an empty list.
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.common.exception.UnKnowException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FileUtils {

    /**
     * Overwrites rather than appends: getFile makes sure the file exists, then the writer opens
     * with append false, which truncates old content.
     */
    public static void createFile(String filePath, String content) {
        File file = getFile(filePath);

        try (FileWriter writer = new FileWriter(file, false)) {
            writer.append(content);
            writer.flush();
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Closing the buffered wrapper also closes
     * the caller's stream. Parent directories are not created here, and the default open options
     * truncate an existing file.
     */
    public static void createFile(String filePath, InputStream inputStream) {
        try (
                BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);
                BufferedOutputStream buffOutStream = new BufferedOutputStream(Files.newOutputStream(Paths.get(filePath)))
        ) {
            int len;
            byte[] buffer = new byte[1024];
            while ((len = buffInputStream.read(buffer)) != -1) {
                buffOutStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * Returns an existing path as it is, even when it is a directory. The result of mkdirs is not
     * checked, so a failure shows up as the IOException from createNewFile.
     */
    public static File getFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return file;
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
            return file;
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * Matches with a case-sensitive endsWith, so the suffix ".sql" keeps "init.sql" but not
     * "INIT.SQL". Directories with matching names are included. A missing path gives an empty
     * list, and an existing non-directory throws.
     */
    public static List<File> getSubFiles(String filePath, String suffix) {
        File path = new File(filePath);

        if (!path.exists()) {
            return Collections.emptyList();
        }

        if (path.isDirectory()) {
            File[] subFiles = path.listFiles((dir, name) -> name.endsWith(suffix));
            return subFiles != null ? Arrays.asList(subFiles) : Collections.emptyList();
        } else {
            throw new UnKnowException(String.format("%s is not directory", filePath));
        }
    }

    /**
     * 获取非空子目录名
     */
    public static List<String> getSubDirNames(String dir) {
        File dirFile = new File(dir);
        File[] subFiles = dirFile.listFiles();
        if (!dirFile.isDirectory() || subFiles == null || subFiles.length == 0) {
            return Collections.emptyList();
        }
        // Keeps only entries that are directories with at least one child, so each candidate is
        // listed a second time.
        return Arrays.stream(subFiles).filter(file -> {
            boolean isDir = file.isDirectory();
            String[] subs = file.list();
            boolean isNotEmpty = subs != null && subs.length > 0;
            return isDir && isNotEmpty;
        }).map(File::getName).collect(Collectors.toList());
    }

    public static void main(String[] args) {
        List<String> dirNames = getSubDirNames("D:\\01soft\\Kingbase\\ES\\V8\\KESRealPro\\V008R006B0923");
        System.out.println(dirNames);
    }

    /**
     * Strips the last extension from each entry and keeps those whose base name is in fileNames,
     * then checks that every name in fileNames is among those base names: with fileNames {"a","b"},
     * the entries "a.txt" and "a.log" alone give false.
     */
    public static boolean containAllSubFileNames(String filePath, String[] fileNames) {
        File path = new File(filePath);

        if (path.isDirectory()) {
            File[] subFiles = path.listFiles((dir, fileName) -> {
                int index = fileName.lastIndexOf(".");
                String name = fileName.substring(0, index == -1 ? fileName.length() : index);
                return Arrays.asList(fileNames).contains(name);
            });
            return subFiles != null && Arrays.stream(subFiles).map(file -> {
                String fileName = file.getName();
                int index = fileName.lastIndexOf(".");
                return fileName.substring(0, index == -1 ? fileName.length() : index);
            }).collect(Collectors.toSet()).containsAll(Arrays.asList(fileNames));
        } else {
            return false;
        }
    }

    /**
     * 删除指定路径的文件
     *
     * @param filePath 文件全路径
     * @return true表示成功，false表示失败
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);

        if (file.isFile() && file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. A plain file passed
     * in is deleted directly, and failed deletions are not reported.
     */
    public static void deleteDir(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
            }
        }
        directory.delete();
    }

    /**
     * True only for an existing directory with at least one entry. An empty directory or a plain
     * file gives false.
     */
    public static boolean isExistDirectory(String directory) {
        File file = new File(directory);
        String[] subFiles = file.list();

        boolean exist = false;
        if (file.exists() && subFiles != null) {
            exist = subFiles.length > 0;
        }

        return exist;
    }

    public static boolean isExistFile(File file) {

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cuts at the last dot, so "a.tar.gz" gives "a.tar". A name with no dot gives an empty string,
     * not the whole name.
     */
    public static String getFileName(File file) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex != -1) {
            return fileName.substring(0, dotIndex);
        } else {
            return "";
        }
    }

    public static List<String> readFileLines(String filePath) {
        try {
            // readAllLines decodes as UTF-8. Any IOException, including a missing file, gives the
            // same empty list as an empty file.
            return Files.readAllLines(Paths.get(filePath));
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    public static boolean isSameDir(String dir1, String dir2) {
        File file1 = new File(dir1);
        File file2 = new File(dir2);
        // Both paths must exist. Canonical paths resolve ".", ".." and symbolic links, so two
        // different spellings of one location compare equal.
        if (!(file1.exists() && file2.exists())) {
            return false;
        }
        try {
            String canonicalPath1 = file1.getCanonicalPath();
            String canonicalPath2 = file2.getCanonicalPath();
            return canonicalPath1.equals(canonicalPath2);
        } catch (IOException ignore) {
            return false;
        }
    }

}
