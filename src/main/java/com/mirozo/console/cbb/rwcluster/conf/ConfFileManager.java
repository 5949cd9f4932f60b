/*
 * Defines how a config file is handled: render a new file from a ConfFile, read a target's entries
 * as ConfItems, and build a typed ConfFile from those entries.
 */
package com.mirozo.console.cbb.rwcluster.conf;

import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ConfFileManager {
    InputStream newConfig(ConfFile conf) throws IOException;

    List<ConfItem> getConfItems(String target);

    ConfFile getConfFile(String target);
}
