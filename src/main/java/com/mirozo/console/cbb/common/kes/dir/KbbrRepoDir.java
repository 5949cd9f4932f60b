/*
 * Derives the path of sys_rman.conf under a repository root directory, with separators converted
 * to the chosen style.
 */
package com.mirozo.console.cbb.common.kes.dir;

import java.nio.file.Path;
import java.nio.file.Paths;

public class KbbrRepoDir  extends AbstractDir{
    private final Path rootDirFile;

    private KbbrRepoDir(String rootDirFile) {
        this.rootDirFile = Paths.get(rootDirFile);
    }

    /**
     * Returns this so it can be chained after buildByRootDir; it must run before getSysRmanConf
     * for the conversion to apply.
     */
    public KbbrRepoDir setUnixDir() {
        super.separatorType=FileSeparatorType.UNIX;
        return this;
    }

    public static KbbrRepoDir buildByRootDir(String rootDir) {
        return new KbbrRepoDir(rootDir);
    }

    public String getSysRmanConf() {
        // resolve joins with the JVM's own separator, which replaceSeparator then converts when
        // UNIX is set.
        String confPath = rootDirFile.resolve("sys_rman.conf").toString();
        return replaceSeparator(confPath);
    }
}
