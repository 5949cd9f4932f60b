/*
 * Pulls the server's bin, install and data directories out of one command line made of an
 * executable path, then "-D", then a quoted data directory. Any field the line does not yield
 * stays null.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KingbaseOptsParse {

    public static KingbaseOpts parseContent(String fileContent) {
        KingbaseOpts kingbaseOpts = new KingbaseOpts();
        // 匹配内容的模式
        Pattern pattern = Pattern.compile("^(.*?)\\s+\"-D\"\\s+\"(.*)\"$");
        Matcher matcher = pattern.matcher(fileContent);

        if (matcher.matches()) {
            String kesBinPath = matcher.group(1);

            // For /opt/Kingbase/ES/V8R6/Server/bin/kingbase "-D" "/data", binDir is
            // /opt/Kingbase/ES/V8R6/Server/bin and serverDir is /opt/Kingbase/ES/V8R6/Server. A
            // path with no slash throws StringIndexOutOfBoundsException.
            String binDir = kesBinPath.substring(0, kesBinPath.lastIndexOf("/"));
            kingbaseOpts.setBinDir(binDir);
            kingbaseOpts.setServerDir(binDir.substring(0, binDir.lastIndexOf("/")));
            String dataDir = matcher.group(2);
            kingbaseOpts.setDataDir(dataDir.replaceAll("\"", ""));
        }

       return kingbaseOpts;

    }
}
