/*
 * Builds a zip archive from one or more files or directory trees. zip walks each source
 * depth-first into FileEntry records holding archive path, kind, size, modification time and
 * permission bits, then sorts them by archive path. Directory and symbolic-link entries are
 * written first on the calling thread. Regular files then go to ParallelScatterZipCreator, which
 * deflates them on a fixed thread pool and appends them to the same output stream. Permission bits
 * come from POSIX attributes except on Windows, where fixed defaults are used, and every public
 * overload ends in zip(File[], File).
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.common.exception.UnKnowException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.parallel.InputStreamSupplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NioZipUtil {



    /**
     * Computed once at class load; true everywhere except Windows, so on Windows every permission
     * lookup below falls back to its fixed default.
     */
    private static final boolean IS_UNIX = !SystemUtils.isWindowsSystem();

    private static final Logger logger = LoggerFactory.getLogger(NioZipUtil.class);

    /**
     * Used both as the size of the buffered streams around the archive and the source files and as
     * the size of the per-thread copy buffer.
     */
    private static final int BUFFER_SIZE = 64 * 1024;  // 64KB

    /**
     * One reusable array per thread, so repeated copies on the same thread do not allocate a new
     * 64 KB buffer for each file.
     */
    private static final ThreadLocal<byte[]> BUFFER_CACHE = ThreadLocal.withInitial(() -> new byte[BUFFER_SIZE]);

    /**
     * Pool size for parallel compression: one worker per available processor, read once at class
     * load.
     */
    private static final int PARALLELISM = Runtime.getRuntime().availableProcessors();


    /**
     * Archives a single path given as a string; the archive at zipFile is created or replaced.
     */
    public static void zip(String source, String zipFile) throws IOException {
        zip(new File(source), new File(zipFile));
    }

    /**
     * The archive path comes first, followed by any number of sources placed side by side at the
     * archive root. A call with exactly two strings resolves to zip(String source, String zipFile)
     * instead, because Java picks the non-varargs overload first, and there the argument order is
     * reversed.
     */
    public static void zip(String zipFile, String... sources) throws IOException {
        zip(Arrays.stream(sources).map(File::new).toArray(File[]::new), new File(zipFile));
    }

    /**
     * Wraps the one source in an array so every path shares the array overload.
     */
    public static void zip(File source, File zipFile) throws IOException {
        zip(new File[]{source}, zipFile);
    }

    /**
     * Each source becomes a top-level file or folder named after its own base name, so two sources
     * with the same name produce entries under the same archive path. An existing archive at
     * zipFile is replaced.
     */
    public static void zip(File[] sources, File zipFile) throws IOException {
        if (sources == null || sources.length == 0) {
            throw new IllegalArgumentException("源文件列表不能为空");
        }

        // 检查源文件
        for (File source : sources) {
            // Stops on a null, missing or unreadable source before the existing archive is
            // deleted.
            checkSourceExists(source);
        }


        // Creates any missing parent directories of the archive; a bare file name has no parent
        // and needs none.
        ensureParentDir(zipFile);


        Path zipPath = zipFile.toPath();


        List<FileEntry> entries = new ArrayList<>();
        for (File source : sources) {
            // Each source adds its own entry and, for a directory, every descendant.
            collectEntries(source.toPath(), source.getName(), entries);
        }

        // The output stream below opens with CREATE_NEW, which fails if the file exists, so the
        // old archive must be removed first.
        Files.deleteIfExists(zipPath);


        // A directory name such as logs/ is a prefix of logs/a.txt, so the directory sorts ahead
        // of its contents. The sorted order is also the order in which entries are written and
        // submitted below.
        entries.sort(Comparator.comparing(e -> e.pathInZip));


        List<FileEntry> dirEntries = new ArrayList<>();
        List<FileEntry> fileEntries = new ArrayList<>();
        for (FileEntry entry : entries) {
            // Directories and symbolic links carry little or no data and are written sequentially;
            // only regular files go to the parallel compressor.
            if (entry.isDirectory || entry.isSymlink) {
                dirEntries.add(entry);
            } else {
                fileEntries.add(entry);
            }
        }

        // 创建输出流
        try (BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(zipPath, StandardOpenOption.CREATE_NEW), BUFFER_SIZE);
             ZipArchiveOutputStream zos = new ZipArchiveOutputStream(bos)) {

            // 支持UTF-8编码
            zos.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);

            // 首先写入目录和符号链接
            for (FileEntry entry : dirEntries) {
                // Written straight to zos before the parallel stage, so these entries precede
                // every regular file in the archive.
                writeEntry(entry, zos);
            }

            // 如果有常规文件，使用并行处理
            if (!fileEntries.isEmpty()) {
                // A new pool for each call, shut down in the finally block below even if
                // compression fails.
                ExecutorService executor = Executors.newFixedThreadPool(PARALLELISM);
                try {
                    // The creator compresses each entry on the executor into temporary scatter
                    // storage, and writeTo later merges the results into zos.
                    ParallelScatterZipCreator scatterZipCreator = new ParallelScatterZipCreator(executor);


                    for (FileEntry entry : fileEntries) {
                        ZipArchiveEntry zipEntry = new ZipArchiveEntry(entry.pathInZip);
                        zipEntry.setUnixMode(entry.unixMode);
                        zipEntry.setTime(entry.lastModified);
                        // addArchiveEntry rejects an entry whose compression method is unset, so
                        // DEFLATED is set explicitly.
                        zipEntry.setMethod(ZipArchiveEntry.DEFLATED);

                        // The stream is opened by a worker thread when the entry is compressed,
                        // not here. The checked IOException cannot leave the supplier, so it is
                        // wrapped in UnKnowException.
                        InputStreamSupplier supplier = () -> {
                            try {
                                return new BufferedInputStream(Files.newInputStream(entry.path), BUFFER_SIZE);
                            } catch (IOException e) {
                                throw new UnKnowException(e);
                            }
                        };

                        scatterZipCreator.addArchiveEntry(zipEntry, supplier);
                    }


                    try {
                        // Blocks until every compression task finishes, then appends all
                        // compressed files to zos.
                        scatterZipCreator.writeTo(zos);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("并行压缩被中断: " + e);
                    } catch (ExecutionException e) {
                        // A task failure arrives wrapped. An IOException cause is rethrown as is,
                        // while an UnKnowException from the supplier ends up in the generic
                        // message with the ExecutionException attached.
                        Throwable cause = e.getCause();
                        if (cause instanceof IOException) {
                            throw (IOException) cause;
                        } else {
                            throw new IOException("并行压缩执行失败", e);
                        }
                    }
                } finally {
                    // shutdown lets queued tasks finish, and awaitTermination waits up to an hour.
                    // An interrupt only restores the flag, so any exception already in flight
                    // still propagates.
                    executor.shutdown();
                    try {
                        executor.awaitTermination(1, TimeUnit.HOURS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    // 文件条目描述类
    @Data
    @ToString
    private static class FileEntry {
        /**
         * Snapshot of one filesystem object taken during the walk: its source path, its name in
         * the archive (directories end in '/'), kind flags, size in bytes (0 for directories and
         * links), modification time in epoch milliseconds and permission bits.
         */
        final Path path;
        final String pathInZip;
        final boolean isDirectory;
        final boolean isSymlink;
        final long size;
        final long lastModified;
        final int unixMode;

        public FileEntry(Path path, String pathInZip, boolean isDirectory, boolean isSymlink,
                         long size, long lastModified, int unixMode) {
            this.path = path;
            this.pathInZip = pathInZip;
            this.isDirectory = isDirectory;
            this.isSymlink = isSymlink;
            this.size = size;
            this.lastModified = lastModified;
            this.unixMode = unixMode;
        }
    }

    /**
     * 收集所有文件条目
     */
    private static void collectEntries(Path path, String pathInZip, List<FileEntry> entries) throws IOException {
        // 检查文件是否有读取权限
        if (!Files.isSymbolicLink(path) && !Files.isReadable(path)) {
            // Readability is checked on every node except symbolic links, so one unreadable file
            // anywhere in the tree aborts the whole call before the new archive is opened.
            throw new UnKnowException("没有文件读取权限: " + path.toAbsolutePath());
        }

        // Tested before isDirectory, which follows links, so a link to a directory is recorded as
        // a link and its target tree is not walked. The link's time and permissions are read from
        // the link itself.
        if (Files.isSymbolicLink(path)) {
            // 处理符号链接
            int unixMode = getSymLinkMode(path);
            entries.add(new FileEntry(path, pathInZip, false, true, 0,
                    Files.getLastModifiedTime(path, LinkOption.NOFOLLOW_LINKS).toMillis(), unixMode));
        } else if (Files.isDirectory(path)) {
            // 检查目录是否有执行权限（在Unix系统上）
            if (!Files.isExecutable(path)) {

                // Without execute permission a directory's children cannot be listed, so the walk
                // stops here with a clear message.
                throw new UnKnowException("没有目录执行权限: " + path.toAbsolutePath());
            }

            // 处理目录
            String dirEntryName = pathInZip.endsWith("/") ? pathInZip : pathInZip + "/";
            int unixMode = getUnixMode(path, true);
            entries.add(new FileEntry(path, dirEntryName, true, false, 0,
                    Files.getLastModifiedTime(path).toMillis(), unixMode));

            // 处理子文件和子目录
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
                // Children are collected and sorted by name, so the walk order does not depend on
                // the filesystem's listing order.
                List<Path> children = new ArrayList<>();
                for (Path child : stream) {
                    children.add(child);
                }
                children.sort(Comparator.comparing(path1 -> path1.getFileName().toString()));

                for (Path child : children) {
                    // Joins with '/' even on Windows, e.g. pathInZip logs and child a.txt give
                    // logs/a.txt. It uses pathInZip, not dirEntryName, so no double slash appears.
                    String childPath = PathUtils.joinPathForLinux(pathInZip, child.getFileName().toString());
                    collectEntries(child, childPath, entries);
                }
            }
        } else {
            // 处理普通文件
            int unixMode = getUnixMode(path, false);
            // Size and time are captured during the walk, and the entry carries them from here on.
            long size = Files.size(path);
            long lastModified = Files.getLastModifiedTime(path).toMillis();
            entries.add(new FileEntry(path, pathInZip, false, false, size, lastModified, unixMode));
        }
    }

    /**
     * 写入条目到ZIP
     */
    private static void writeEntry(FileEntry entry, ZipArchiveOutputStream zos) throws IOException {
        // Symbolic links are checked first, since their entries are neither plain directories nor
        // file content.
        if (entry.isSymlink) {
            // 处理符号链接
            handleSymbolicLink(entry.path, entry.pathInZip, zos);
        } else if (entry.isDirectory) {
            // 处理目录
            ZipArchiveEntry dirEntry = new ZipArchiveEntry(entry.pathInZip);
            dirEntry.setUnixMode(entry.unixMode);
            dirEntry.setTime(entry.lastModified);
            // A directory entry has no data, so it is opened and closed at once; the trailing '/'
            // in its name marks it as a directory.
            zos.putArchiveEntry(dirEntry);
            zos.closeArchiveEntry();
        } else {
            // 处理普通文件
            writeFileEntry(entry, zos);
        }
    }

    /**
     * 写入文件条目
     */
    private static void writeFileEntry(FileEntry entry, ZipArchiveOutputStream zos) throws IOException {
        // Writes one regular file sequentially with the size recorded during the walk, streaming
        // its content through the thread's cached buffer.
        ZipArchiveEntry fileEntry = new ZipArchiveEntry(entry.pathInZip);
        fileEntry.setUnixMode(entry.unixMode);
        fileEntry.setTime(entry.lastModified);
        fileEntry.setSize(entry.size);

        zos.putArchiveEntry(fileEntry);

        // 写入文件内容
        if (entry.size > 0) {
            // Taken from the thread-local cache instead of being allocated for each file, and used
            // only within this copy loop.
            byte[] buffer = BUFFER_CACHE.get();
            try (InputStream fis = new BufferedInputStream(Files.newInputStream(entry.path), BUFFER_SIZE)) {
                int len;
                // Copies until read reports end of stream with -1.
                while ((len = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
            }
        }

        zos.closeArchiveEntry();
    }

    /**
     * 处理符号链接
     */
    private static void handleSymbolicLink(Path linkPath, String pathInZip, ZipArchiveOutputStream zos) throws IOException {
        // A link is stored as an entry whose content is the target path text and whose mode
        // carries the symbolic-link type bits, so an extractor can recreate the link instead of a
        // file.
        ZipArchiveEntry linkEntry = new ZipArchiveEntry(pathInZip);

        // 设置符号链接的权限
        int unixMode = 0777; // 默认为全权限
        // Reads the permissions of the link itself without following it; any failure keeps the
        // 0777 default.
        if (IS_UNIX) {
            try {
                Set<PosixFilePermission> perms = Files.getPosixFilePermissions(linkPath, LinkOption.NOFOLLOW_LINKS);
                unixMode = posixPermissionsToMode(perms);
            } catch (Exception ignored) {
            }
        }

        // S_IFLNK is the flag for symbolic link in Unix/Linux
        int symlinkMode = 0xA000 | unixMode;
        // Type bits OR'd with the permission bits, e.g. 0777 gives octal 0120777.
        linkEntry.setUnixMode(symlinkMode);

        // 符号链接的内容是其目标路径
        Path linkTarget = Files.readSymbolicLink(linkPath);
        // The target is stored exactly as the link holds it, relative or absolute, in UTF-8; the
        // entry size is the byte length, not the character count.
        byte[] linkData = linkTarget.toString().getBytes("UTF-8");
        linkEntry.setSize(linkData.length);

        zos.putArchiveEntry(linkEntry);
        zos.write(linkData);
        zos.closeArchiveEntry();
    }

    /**
     * 获取符号链接的Unix权限模式
     */
    private static int getSymLinkMode(Path linkPath) {
        // Reads the link's own bits without following it, and returns 0777 on failure or on
        // Windows.
        if (IS_UNIX) {
            try {
                Set<PosixFilePermission> perms = Files.getPosixFilePermissions(linkPath, LinkOption.NOFOLLOW_LINKS);
                return posixPermissionsToMode(perms);
            } catch (Exception e) {
                return 0777;
            }
        }
        return 0777;
    }

    /**
     * 获取文件的Unix权限模式
     */
    private static int getUnixMode(Path filePath, boolean isDirectory) {
        // Follows symbolic links and is reached only for directories and regular files. A failure
        // is logged and falls through to the defaults.
        if (IS_UNIX) {
            try {
                Set<PosixFilePermission> perms = Files.getPosixFilePermissions(filePath);
                return posixPermissionsToMode(perms);
            } catch (Exception e) {
                logger.warn("无法读取权限 [" + filePath.getFileName() + "]: " + e.getMessage());
            }
        }


        // Reached on Windows or when POSIX attributes cannot be read: 0755 for directories, so
        // they can still be listed and entered, and 0644 for files.
        return isDirectory ? 0755 : 0644;
    }

    /**
     * 将POSIX权限集合转换为Unix文件模式
     */
    private static int posixPermissionsToMode(Set<PosixFilePermission> perms) {
        // Each permission present adds its octal bit, e.g. OWNER_READ, OWNER_WRITE, GROUP_READ and
        // OTHERS_READ give 0400|0200|0040|0004 = 0644. An empty set gives 0.
        int mode = 0;

        // 用户权限
        if (perms.contains(PosixFilePermission.OWNER_READ)) {
            mode |= 0400;
        }
        if (perms.contains(PosixFilePermission.OWNER_WRITE)) {
            mode |= 0200;
        }
        if (perms.contains(PosixFilePermission.OWNER_EXECUTE)) {
            mode |= 0100;
        }

        // 组权限
        if (perms.contains(PosixFilePermission.GROUP_READ)) {
            mode |= 0040;
        }
        if (perms.contains(PosixFilePermission.GROUP_WRITE)) {
            mode |= 0020;
        }
        if (perms.contains(PosixFilePermission.GROUP_EXECUTE)) {
            mode |= 0010;
        }

        // 其他用户权限
        if (perms.contains(PosixFilePermission.OTHERS_READ)) {
            mode |= 0004;
        }
        if (perms.contains(PosixFilePermission.OTHERS_WRITE)) {
            mode |= 0002;
        }
        if (perms.contains(PosixFilePermission.OTHERS_EXECUTE)) {
            mode |= 0001;
        }

        return mode;
    }

    /**
     * 检查源文件是否存在
     */
    private static void checkSourceExists(File source) throws IOException {
        // File.exists and canRead follow symbolic links, so a link whose target is missing is
        // reported as not existing.
        if (source == null) {
            throw new IllegalArgumentException("源文件不能为空");
        }
        if (!source.exists()) {
            throw new FileNotFoundException("源文件/目录不存在: " + source.getAbsolutePath());
        }
        if (!source.canRead()) {
            throw new UnKnowException("没有读取权限: " + source.getAbsolutePath());
        }
    }

    /**
     * 确保父目录存在，如果不存在则创建
     */
    private static void ensureParentDir(File file) throws IOException {
        // getParentFile is null for a bare file name, which lives in the current directory, so
        // nothing is created; mkdirs creates every missing level.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("无法创建目标目录: " + parent.getAbsolutePath());
            }
        }
    }
}
