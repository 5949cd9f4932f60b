/*
 * Builds file paths and service names under a per-user data directory in the home folder, and
 * manages a pid file that keeps a second kconsole process from starting. checkPid is expected to
 * run before savePidFile writes the current pid, and deletePidFile removes the file so that a
 * later start is not refused. Service names come from a short MD5 prefix of the data directory.
 * Bundled zip locations come from the server install root or from the jar directory.
 */
package com.mirozo.console.cbb.common;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppConfig {

    public static String getAppDataDir(){
        // The result ends with a separator, so callers append bare file names. For example, a home
        // of "/home/u" gives "/home/u/.kconsole/", and the pid path becomes
        // "/home/u/.kconsole/kconsole.pid".
        return System.getProperty("user.home") + File.separator + APP_DATA_DIR + File.separator;
    }
    public static final String APP_DATA_DIR = ".kconsole";

    public static final String APP_NAME = "kconsole";

    public static String getPidFilePath(String appName){
        return String.format("%s%s.pid", getAppDataDir(), appName);
    }

    public static String getRootServiceShPath(String instanceName){
        return getAppDataDir() + String.format("add_service_%s.sh", instanceName);
    }

    public static String getRootUnServiceShPath(String instanceName){
        return getAppDataDir() + String.format("rm_service_%s.sh", instanceName);
    }

    public static String getServiceName(String dataDir){
        if (dataDir == null){
            throw new UnKnowException("data目录不能为空");
        }
        // The trailing newline is part of the hashed input, so the name differs from one hashed
        // over the bare path. The result is "kingbased-" followed by six hex characters.
        dataDir+="\n";
        return "kingbased-" + generateMD5(dataDir);
    }

    /**
     * 生成MD5
     * @param data 原始字符串
     * @return 返回MD5十六进制串的前6个字符
     */
    public static String generateMD5(String data) {
        try {
            // 获取MessageDigest实例
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 将数据转换为字节数组
            byte[] digest = md.digest(data.getBytes());

            // 将字节数组转换为十六进制字符串
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff formats negative bytes as two hex digits rather than
                // sign-extended values. The 16 digest bytes give 32 hex characters, and only the
                // first six (24 bits) are kept.
                String hex = String.format("%02x", b & 0xff);
                stringBuilder.append(hex);
            }

            // 获取MD5值
            String fullMD5 = stringBuilder.toString();

            // 返回前6个字符
            return fullMD5.substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            throw new UnKnowException(e);
        }
    }

    public static String getTmpSavePwdFilePath(){
        return getAppDataDir() + "tmp_pwfile";
    }

    public static void checkPid(){
        String pidFilePath = getPidFilePath(APP_NAME);
        Path path = Paths.get(pidFilePath);
        try {
            // If the pid file exists, its content is printed and the JVM exits with status 1. A
            // read failure is ignored, and startup continues.
            if (Files.exists(path)) {
                // 文件存在，读取并输出内容
                String pid = new String(Files.readAllBytes(path));
                System.err.printf("Error: exist running process. pid: %s\n", pid);
                System.exit(1);
            }
        } catch (IOException e) { }
    }
    public static void savePidFile(String pid){
        String pidFilePath = getPidFilePath(APP_NAME);
        FileUtils.createFile(pidFilePath, pid);
    }
    public static void deletePidFile(){
        String pidFilePath = getPidFilePath(APP_NAME);
        FileUtils.deleteFile(pidFilePath);
    }
    public static String DEFAULT_ZIP_DIR = "zip";
    public static final String ZIP_FILE = "Assistants/kconsole/zip/db.zip";
    public static String getDefaultDBZipPath() {
        KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
        // Joins the paths with Linux separators onto the root directory resolved from the
        // configured server bin directory.
        String zipPath = PathUtils.joinPathForLinux(kesDir.getRootDir()
                        , ZIP_FILE );
        return zipPath;
    }
    public static String getDefaultScmdZipPath(){
        return PathUtils.getJarDir() + File.separator
                + DEFAULT_ZIP_DIR + File.separator + "securecmdd.zip";
    }
}
