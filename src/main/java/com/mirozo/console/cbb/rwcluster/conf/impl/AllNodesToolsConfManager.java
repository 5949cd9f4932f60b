/*
 * Handles the all-nodes tools config. It reads etc/all_nodes_tools.conf under the given directory
 * on the remote host and copies four connection settings into an AllNodesToolsConf. New files are
 * rendered from the all_nodes_tools template.
 */
package com.mirozo.console.cbb.rwcluster.conf.impl;

import com.mirozo.console.cbb.common.kes.conf.AllNodesToolsConf;
import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("allNodesToolsConfManager")
public class AllNodesToolsConfManager extends AbstractConfigManager {
    @Override
    public InputStream newConfig(ConfFile conf) throws IOException {
        return newConfigByTemplate("all_nodes_tools.ftl", conf);
    }

    @Override
    public List<ConfItem> getConfItems(String kesDir) {
        // For example, /opt/kes gives /opt/kes/etc/all_nodes_tools.conf. A trailing slash on the
        // directory is not removed.
        String filePath = String.format("%s/etc/all_nodes_tools.conf", kesDir);
        return getConfItemsByPath(filePath);
    }

    @Override
    public ConfFile getConfFile(String kesDir) {
        List<ConfItem> confItems = getConfItems(kesDir);
        AllNodesToolsConf allNodesToolsConf = new AllNodesToolsConf();
        // The user is read from the key db_u. Any key that is absent becomes an empty string, not
        // null.
        allNodesToolsConf.setDbUser(super.getConfItemValue(confItems, "db_u"));
        allNodesToolsConf.setDbPassword(super.getConfItemValue(confItems, "db_password"));
        allNodesToolsConf.setDbPort(super.getConfItemValue(confItems, "db_port"));
        allNodesToolsConf.setDbName(super.getConfItemValue(confItems, "db_name"));
        return allNodesToolsConf;
    }
}
