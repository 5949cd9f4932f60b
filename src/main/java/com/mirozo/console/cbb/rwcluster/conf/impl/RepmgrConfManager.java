/*
 * Handles the cluster manager config etc/repmgr.conf under the given directory. It reads the file
 * from the remote host through the base class and copies node identity, failover commands, virtual
 * IP and network settings, and node lists into a RepmgrConf as raw strings. New files are rendered
 * from the repmgr template.
 */
package com.mirozo.console.cbb.rwcluster.conf.impl;

import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("repmgrConfManager")
public class RepmgrConfManager extends AbstractConfigManager {
    @Override
    public InputStream newConfig(ConfFile conf) throws IOException {
        return newConfigByTemplate("repmgr.ftl", conf);
    }

    @Override
    public List<ConfItem> getConfItems(String kesDir) {
        // For example, /opt/kes gives /opt/kes/etc/repmgr.conf.
        String filePath = String.format("%s/etc/repmgr.conf", kesDir);
        return getConfItemsByPath(filePath);
    }

    @Override
    public ConfFile getConfFile(String kesDir) {
        // The file is parsed once. Each lookup below scans this list, and when a key repeats, its
        // last entry wins.
        List<ConfItem> confItems = getConfItems(kesDir);
        RepmgrConf repmgrConf = new RepmgrConf();
        // Key names must match exactly, because the lookup uses case-sensitive equals. A missing
        // key leaves the field as an empty string.
        repmgrConf.setNodeId(super.getConfItemValue(confItems, "node_id"));
        repmgrConf.setNodeName(super.getConfItemValue(confItems, "node_name"));
        repmgrConf.setPromoteCommand(super.getConfItemValue(confItems, "promote_command"));
        repmgrConf.setFollowCommand(super.getConfItemValue(confItems, "follow_command"));
        repmgrConf.setConninfo(super.getConfItemValue(confItems, "conninfo"));
        repmgrConf.setLogFile(super.getConfItemValue(confItems, "log_file"));
        repmgrConf.setKbhaLogFile(super.getConfItemValue(confItems, "kbha_log_file"));
        repmgrConf.setDataDirectory(super.getConfItemValue(confItems, "data_directory"));
        repmgrConf.setSysBindir(super.getConfItemValue(confItems, "sys_bindir"));
        repmgrConf.setScmdOptions(super.getConfItemValue(confItems, "scmd_options"));
        repmgrConf.setReconnectAttempts(super.getConfItemValue(confItems, "reconnect_attempts"));
        repmgrConf.setReconnectInterval(super.getConfItemValue(confItems, "reconnect_interval"));
        // failover and recovery are kept as their text. Turning them into a flag is left to
        // callers, for example through parseBoolean, which accepts only y, on, n or off.
        repmgrConf.setFailover(super.getConfItemValue(confItems, "failover"));
        repmgrConf.setRecovery(super.getConfItemValue(confItems, "recovery"));
        // The file key is virtual_ip, while the setter is named setVirtualIP. The same split
        // between key spelling and setter name applies to the address and path keys that follow.
        repmgrConf.setVirtualIP(super.getConfItemValue(confItems, "virtual_ip"));
        repmgrConf.setNetDevice(super.getConfItemValue(confItems, "net_device"));
        repmgrConf.setNetDeviceIP(super.getConfItemValue(confItems, "net_device_ip"));
        repmgrConf.setIpAddrPath(super.getConfItemValue(confItems, "ipaddr_path"));
        repmgrConf.setArPingPath(super.getConfItemValue(confItems, "arping_path"));
        repmgrConf.setPingPath(super.getConfItemValue(confItems, "ping_path"));
        repmgrConf.setTrustedServers(super.getConfItemValue(confItems, "trusted_servers"));
        repmgrConf.setSynchronous(super.getConfItemValue(confItems, "synchronous"));
        repmgrConf.setRepmgrdPidFile(super.getConfItemValue(confItems, "repmgrd_pid_file"));
        repmgrConf.setKbhaPidFile(super.getConfItemValue(confItems, "kbha_pid_file"));
        repmgrConf.setAutoClusterRecoveryLevel(super.getConfItemValue(confItems, "auto_cluster_recovery_level"));
        repmgrConf.setUseCheckDisk(super.getConfItemValue(confItems, "use_check_disk"));
        repmgrConf.setRunningUnderFailureTrustedServers(super.getConfItemValue(confItems, "running_under_failure_trusted_servers"));
        // The node-list values are copied as single strings. Any splitting into individual nodes
        // is left to the caller.
        repmgrConf.setSyncNodes(super.getConfItemValue(confItems, "sync_nodes"));
        repmgrConf.setPotentialNodes(super.getConfItemValue(confItems, "potential_nodes"));
        repmgrConf.setAsyncNodes(super.getConfItemValue(confItems, "async_nodes"));
        return repmgrConf;
    }
}
