/*
 * Derives paths of a database data directory and the files and subdirectories inside it. Every
 * getter starts from getDataDir, which already ends in a separator, and appends one name; callers
 * call setUnixDir first if they need Unix separators.
 */
package com.mirozo.console.cbb.common.kes.dir;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class KesDataDir extends AbstractDir {
    private final Path dataDirFile;

    private KesDataDir(String dataDir) {
        this.dataDirFile = Paths.get(dataDir);
    }

    public static KesDataDir buildByDataDir(String dataDir) {
        return new KesDataDir(dataDir);
    }

    /**
     * Returns this for chaining after buildByDataDir; it changes the output of every getter called
     * afterwards.
     */
    public KesDataDir setUnixDir() {
        super.separatorType=FileSeparatorType.UNIX;
        return this;
    }

    public String getDataDir() {
        // Recomputed on every call and always ends in a separator. Example with UNIX set on a
        // Windows JVM: C:\data becomes C:/data/.
        return replaceSeparator(dataDirFile + super.getSeparator());
    }

    /**
     * Ends in a separator, like the data directory itself.
     */
    public String getDefaultLogDir() {
        return getDataDir() + "sys_log" + super.getSeparator();
    }

    public String getDefaultWalDir() {
        return getDataDir() + "sys_wal" + super.getSeparator();
    }

    /**
     * The appended file name needs no conversion, so the File gets the already converted data
     * directory string.
     */
    public File getSysHbaConfFile() {
        return new File(getDataDir() + "sys_hba.conf");
    }

    public File getKingbaseConfFile() {
        return new File(getDataDir() + "kingbase.conf");
    }

    public String getKingbaseOptsPath() {
        return getDataDir() + "kingbase.opts";
    }
}
