/*
 * Handles repmgr_config.conf, which sits under bin in the given directory. getConfFile reads it
 * remotely through the base class and copies every listed key into a RepmgrConfigConf as a raw
 * string. It treats waldir specially: when that key is missing or blank, the WAL directory is
 * derived from the data_path value instead. New files are rendered from the repmgr_config
 * template.
 */
package com.mirozo.console.cbb.rwcluster.conf.impl;

import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("repmgrConfigConfManager")
public class RepmgrConfigConfManager extends AbstractConfigManager {
    @Override
    public InputStream newConfig(ConfFile conf) throws IOException {
        return newConfigByTemplate("repmgr_config.ftl", conf);
    }

    @Override
    public List<ConfItem> getConfItems(String serverDir) {
        // The path is built under bin, not etc. For example, /opt/kes gives
        // /opt/kes/bin/repmgr_config.conf.
        String filePath = String.format("%s/bin/repmgr_config.conf", serverDir);
        return getConfItemsByPath(filePath);
    }

    @Override
    public ConfFile getConfFile(String kesDir) {
        // getConfItems takes the same directory string, so the kesDir passed here must be the
        // directory that holds bin.
        List<ConfItem> confItems = getConfItems(kesDir);
        RepmgrConfigConf confFile = new RepmgrConfigConf();
        confFile.setDbBin(super.getConfItemValue(confItems, "db_bin"));
        confFile.setBmjFlag(super.getConfItemValue(confItems, "bmj_flag"));
        confFile.setUserName(super.getConfItemValue(confItems, "user_name"));
        confFile.setCmpIp(super.getConfItemValue(confItems, "cmp_ip"));
        confFile.setCmpArping(super.getConfItemValue(confItems, "cmp_arping"));
        confFile.setCmpPing(super.getConfItemValue(confItems, "cmp_ping"));
        confFile.setDbUser(super.getConfItemValue(confItems, "db_user"));
        confFile.setDbPort(super.getConfItemValue(confItems, "db_port"));
        confFile.setDbMode(super.getConfItemValue(confItems, "db_mode"));
        confFile.setDbName(super.getConfItemValue(confItems, "db_name"));
        confFile.setDbEncoding(super.getConfItemValue(confItems, "db_encoding"));
        confFile.setDataChecksums(super.getConfItemValue(confItems, "data_checksums"));
        confFile.setLocale(super.getConfItemValue(confItems, "locale"));
        // This key and the two eCharacterSet keys are mixed-case. The lookup is case-sensitive, so
        // a file that writes them in lowercase leaves these fields empty.
        confFile.setScenarioTuning(super.getConfItemValue(confItems, "Scenario_tuning"));
        confFile.setECharacterSetCheck(super.getConfItemValue(confItems, "eCharacterSetCheck"));
        confFile.setECharacterSet(super.getConfItemValue(confItems, "eCharacterSet"));
        confFile.setDataFlag(super.getConfItemValue(confItems, "data_flag"));
        confFile.setNodeId(super.getConfItemValue(confItems, "node_id"));
        confFile.setNodeName(super.getConfItemValue(confItems, "node_name"));
        confFile.setLicenseType(super.getConfItemValue(confItems, "license_type"));
        confFile.setConninfo(super.getConfItemValue(confItems, "conninfo"));
        confFile.setVip(super.getConfItemValue(confItems, "vip"));
        confFile.setDev(super.getConfItemValue(confItems, "dev"));
        confFile.setNetDeviceIP(super.getConfItemValue(confItems, "net_device_ip"));
        confFile.setScmdPort(super.getConfItemValue(confItems, "scmd_port"));
        confFile.setRepmgrConf(super.getConfItemValue(confItems, "repmgr_conf"));
        // data_path is kept in a local because the WAL fallback below is derived from it.
        String dataDir = super.getConfItemValue(confItems, "data_path");
        confFile.setDataPath(dataDir);
        confFile.setAllIp(super.getConfItemValue(confItems, "all_ip"));
        confFile.setAuthMethod(super.getConfItemValue(confItems, "auth_method"));
        confFile.setSynchronous(super.getConfItemValue(confItems, "synchronous"));
        confFile.setSyncType(super.getConfItemValue(confItems, "sync_type"));
        String walDir = super.getConfItemValue(confItems, "waldir");

        // Fall back to the default WAL directory under the data directory
        if(StringUtils.isBlank(walDir)){
            // isBlank treats a missing key, which arrives as an empty string, and a
            // whitespace-only value alike, so either one triggers this fallback. The result
            // therefore depends on data_path having been read above.
            walDir= KesDataDir.buildByDataDir(dataDir).setUnixDir().getDefaultWalDir();
        }
        confFile.setWaldir(walDir);
        return confFile;
    }
}
