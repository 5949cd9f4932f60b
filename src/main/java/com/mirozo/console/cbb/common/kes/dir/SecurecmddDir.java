/*
 * Derives the bin and root_cmd directories under a given root, and the root_env_init.sh script
 * inside root_cmd, each converted to the chosen separator style.
 */
package com.mirozo.console.cbb.common.kes.dir;

import java.nio.file.Path;
import java.nio.file.Paths;

public class SecurecmddDir extends AbstractDir {
    private final Path rootDirFile;

    private SecurecmddDir(String rootDirFile) {
        this.rootDirFile = Paths.get(rootDirFile);
    }

    /**
     * Returns this so it can be chained after buildByRootDir.
     */
    public SecurecmddDir setUnixDir() {
        super.separatorType = FileSeparatorType.UNIX;
        return this;
    }

    public static SecurecmddDir buildByRootDir(String rootDir) {
        return new SecurecmddDir(rootDir);
    }

    public String getBinDir() {
        // The subdirectory is resolved with the JVM's separator, a trailing separator is added,
        // and the whole string is then converted, so the result always ends in a separator.
        String bin = rootDirFile.resolve("bin") + super.getSeparator();
        return replaceSeparator(bin);
    }

    public String getRootCmdDir() {
        String bin = rootDirFile.resolve("root_cmd") + super.getSeparator();
        return replaceSeparator(bin);
    }

    public String getRootEnvInitSh() {
        // getRootCmdDir already ends in a separator, so the file name is appended directly.
        return getRootCmdDir() + "root_env_init.sh";
    }
}
