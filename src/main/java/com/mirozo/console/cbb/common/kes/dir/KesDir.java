/*
 * Derives paths inside a database installation from one root directory. The two factories accept
 * either the Server or the Server/bin directory and walk up to the root, so both yield the same
 * object. Every getter builds on getRootDir or getServerDir, which end in a separator, so later
 * getters only append names. setUnixDir must be called before the getters for their output to use
 * Unix separators.
 */
package com.mirozo.console.cbb.common.kes.dir;

import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class KesDir extends AbstractDir {
    private final Path rootDirFile;

    private KesDir(String rootDir) {
        this.rootDirFile = Paths.get(rootDir);
    }

    /**
     * Returns this so it can be chained directly after a factory call.
     */
    public KesDir setUnixDir() {
        super.separatorType = FileSeparatorType.UNIX;
        return this;
    }

    /**
     * 通过server目录构造，其实是KESRealPro目录
     */
    public static KesDir buildByServerDir(String serverDir) {
        // The root is the parent of the given directory, e.g. /opt/db/Server gives /opt/db; a path
        // without a parent makes getParentFile return null, and getPath then throws a
        // NullPointerException.
        File serverDirFile = new File(serverDir);
        File rootDirFile = serverDirFile.getParentFile();
        return new KesDir(rootDirFile.getPath());
    }

    /**
     * 通过bin目录构造，其实是KESRealPro目录
     */
    public static KesDir buildByBinDir(String binDir) {
        File binDirFile = new File(binDir);
        // Goes two levels up, from bin to Server to the root, so /opt/db/Server/bin also gives
        // /opt/db.
        File rootDirFile = binDirFile.getParentFile().getParentFile();
        return new KesDir(rootDirFile.getPath());
    }

    public String getInstallDir() {
        // Two levels above the root, with a trailing separator. Example: root /a/b/c/d gives
        // /a/b/.
        String kesDir = rootDirFile.getParent().getParent() + super.getSeparator();
        return replaceSeparator(kesDir);
    }

    public String getRootDir() {
        // The separator is appended before conversion so it is converted along with the rest of
        // the path.
        String rootDir = rootDirFile + super.getSeparator();
        return replaceSeparator(rootDir);
    }

    public String getServerDir() {
        return getRootDir() + "Server" + super.getSeparator();
    }

    public String getServerBinDir() {
        return getServerDir() + "bin" + super.getSeparator();
    }

    public String getServerBinDir(boolean endWithSeparator) {
        // false omits the trailing separator, e.g. /opt/db/Server/bin instead of
        // /opt/db/Server/bin/.
        String separator = endWithSeparator ? super.getSeparator() : "";
        return getServerDir() + "bin" + separator;
    }

    public String getServerShareDir() {
        return getServerDir() + "share" + super.getSeparator();
    }

    public String getShareExtensionDir() {
        return getServerShareDir() + "extension" + super.getSeparator();
    }

    public String getInstallScript() {
        return getRootDir() + "install" + super.getSeparator() + "script" + super.getSeparator();
    }

    public File getSysHbaConfSample() {
        return new File(getServerShareDir() + "sys_hba.conf.sample");
    }

    public File getKingbaseConfSample(String mode) {
        // The PG value selects the plain sample file; any other mode adds an underscore and the
        // mode. Example: pg gives kingbase.conf.sample, oracle gives kingbase_oracle.conf.sample,
        // and a null mode gives kingbase_null.conf.sample.
        String dbMode = DbModeEnum.PG.getValue().equals(mode) ? "" : ("_" + mode);
        return new File(getServerShareDir() + String.format("kingbase%s.conf.sample", dbMode));
    }

    public String getLacAgentConfPath() {
        return getServerShareDir() + "lac_agent.conf";
    }

    public String getRootSHScript() {
        return getInstallScript() + "root.sh";
    }

    /**
     * 获取默认的归档目录
     */
    public String getDefaultArchiveDir() {
        // Unlike most getters here, this result has no trailing separator.
        return getServerDir() + "archive";
    }

    public String getSysBackupConfPath() {
        // The configuration file sits inside the Server bin directory.
        return getServerBinDir() + "sys_backup.conf";
    }


    public String getLicenseFilePath() {
        return getRootDir() + "license.dat";
    }

    public String getKConsolePath() {
        return getRootDir() + "Assistants" + super.getSeparator() + "kconsole" + super.getSeparator();
    }


    public static void main(String[] args) {
        // Prints the root, install and Server directories derived from a sample Server path with
        // Unix separators selected.
        KesDir kesDir = KesDir.buildByServerDir("D:\\Kingbase\\ES\\V9R2\\KESRealPro\\V009R002\\Server").setUnixDir();
        System.out.println(kesDir.getRootDir());
        System.out.println(kesDir.getInstallDir());
        System.out.println(kesDir.getServerDir());
    }

}
