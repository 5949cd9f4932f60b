/*
 * Reads and writes the backup tool's configuration file for one database installation. newConfig
 * renders a fresh configuration stream from the sys_backup.ftl template and a ConfFile.
 * getConfItems parses the sys_backup.conf under the installation's bin directory into key/value
 * items. getConfFile builds on getConfItems, mapping each underscore-prefixed key onto a
 * SysBackupConf field and converting numeric and boolean keys through inherited helpers. No state
 * is kept between calls, so reading and rendering can be called in any order.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysBackupConf;
import com.mirozo.console.cbb.rwcluster.conf.impl.AbstractConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Registered under the explicit bean name "sysBackupConfManager" so it can be injected by that
 * name; it has no fields, so one shared instance serves every caller.
 */
@Service("sysBackupConfManager")
public class SysBackupConfManager extends AbstractConfigManager {
    @Override
    public InputStream newConfig(ConfFile conf) throws IOException {
        // Rendering is delegated to the inherited template helper with the given conf as the data
        // model; any failure there surfaces as the IOException declared on this method.
        return newConfigByTemplate("sys_backup.ftl", conf);
    }

    @Override
    public List<ConfItem> getConfItems(String kesDir) {
        // The path is built by plain string formatting: kesDir "/opt/kes" gives
        // "/opt/kes/bin/sys_backup.conf", a trailing slash on kesDir gives a double slash, and a
        // null kesDir becomes the literal text "null/bin/sys_backup.conf".
        String filePath = String.format("%s/bin/sys_backup.conf", kesDir);
        return getConfItemsByPath(filePath);
    }

    @Override
    public ConfFile getConfFile(String kesDir) {
        // The file is read once here, and every lookup below searches this same list, so all
        // fields come from one consistent read.
        List<ConfItem> confItems = getConfItems(kesDir);
        SysBackupConf sysBackupConf = new SysBackupConf();
        sysBackupConf.setTargetDbStyle(super.getConfItemValue(confItems, "_target_db_style"));
        sysBackupConf.setOneDbIp(super.getConfItemValue(confItems, "_one_db_ip"));
        sysBackupConf.setRepoIp(super.getConfItemValue(confItems, "_repo_ip"));
        sysBackupConf.setRepoPath(super.getConfItemValue(confItems, "_repo_path"));
        sysBackupConf.setOsUserName(super.getConfItemValue(confItems, "_os_user_name"));
        sysBackupConf.setSingleDataDir(super.getConfItemValue(confItems, "_single_data_dir"));
        sysBackupConf.setSingleBinDir(super.getConfItemValue(confItems, "_single_bin_dir"));
        sysBackupConf.setSingleDbUser(super.getConfItemValue(confItems, "_single_db_user"));
        sysBackupConf.setSingleDbPort(super.getConfItemValue(confItems, "_single_db_port"));
        // Day and hour schedule values, the retention count, disk-check thresholds, non-archived
        // space and bandwidth go through the inherited parseInt; the start-fast,
        // archive-statistics, continue-incr and use-scmd flags go through parseBoolean; every
        // other key is copied as its raw string.
        sysBackupConf.setCrondFullDays(super.parseInt(super.getConfItemValue(confItems, "_crond_full_days")));
        sysBackupConf.setCrondDiffDays(super.parseInt(super.getConfItemValue(confItems, "_crond_diff_days")));
        sysBackupConf.setCrondIncrDays(super.parseInt(super.getConfItemValue(confItems, "_crond_incr_days")));
        sysBackupConf.setCrondFullHour(super.parseInt(super.getConfItemValue(confItems, "_crond_full_hour")));
        sysBackupConf.setCrondDiffHour(super.parseInt(super.getConfItemValue(confItems, "_crond_diff_hour")));
        sysBackupConf.setCrondIncrHour(super.parseInt(super.getConfItemValue(confItems, "_crond_incr_hour")));
        sysBackupConf.setStanzaName(super.getConfItemValue(confItems, "_stanza_name"));
        sysBackupConf.setRepoRetentionFullCount(
            super.parseInt(super.getConfItemValue(confItems, "_repo_retention_full_count")));
        sysBackupConf.setRepoType(super.getConfItemValue(confItems, "_repo_type"));
        sysBackupConf.setStartFast(super.parseBoolean(super.getConfItemValue(confItems, "_start_fast")));
        sysBackupConf.setArchiveStatistics(super.parseBoolean(super.getConfItemValue(confItems, "_archive_statistics")));
        sysBackupConf.setRepoDiskCheckWarn(super.parseInt(super.getConfItemValue(confItems, "_repo_disk_check_warn")));
        sysBackupConf.setRepoDiskCheckError(super.parseInt(super.getConfItemValue(confItems,
            "_repo_disk_check_error")));
        sysBackupConf.setNonArchivedSpace(super.parseInt(super.getConfItemValue(confItems, "_non_archived_space")));
        sysBackupConf.setBandWidth(super.parseInt(super.getConfItemValue(confItems, "_band_width")));
        sysBackupConf.setCompressType(super.getConfItemValue(confItems, "_compress_type"));
        sysBackupConf.setContinueIncr(super.parseBoolean(super.getConfItemValue(confItems, "_continue_incr")));
        sysBackupConf.setIncrType(super.getConfItemValue(confItems, "_incr_type"));
        sysBackupConf.setRepoS3Bucket(super.getConfItemValue(confItems, "_repo_s3_bucket"));
        sysBackupConf.setRepoS3Endpoint(super.getConfItemValue(confItems, "_repo_s3_endpoint"));
        sysBackupConf.setRepoS3Region(super.getConfItemValue(confItems, "_repo_s3_region"));
        sysBackupConf.setRepoS3Key(super.getConfItemValue(confItems, "_repo_s3_key"));
        sysBackupConf.setRepoS3KeySecret(super.getConfItemValue(confItems, "_repo_s3_key_secret"));
        sysBackupConf.setUseScmd(super.parseBoolean(super.getConfItemValue(confItems, "_use_scmd")));
        sysBackupConf.setOsIpCmd(super.getConfItemValue(confItems, "_os_ip_cmd"));
        sysBackupConf.setOsRmCmd(super.getConfItemValue(confItems, "_os_rm_cmd"));
        sysBackupConf.setOsSedCmd(super.getConfItemValue(confItems, "_os_sed_cmd"));
        sysBackupConf.setOsGrepCmd(super.getConfItemValue(confItems, "_os_grep_cmd"));
        sysBackupConf.setOsBase64Cmd(super.getConfItemValue(confItems, "_os_base64_cmd"));
        return sysBackupConf;
    }
}
