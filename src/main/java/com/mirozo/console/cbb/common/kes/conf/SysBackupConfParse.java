/*
 * Converts between a SysBackupConf bean and a flat list of ConfItem entries keyed by fixed
 * underscore-prefixed names, in both directions. toConfItems picks a formatting builder per field
 * (double-quoted, number, bare, yes/no or on/off) and then marks every item as not allowing
 * spaces. toSysBackupConf walks a list and offers each item to every key through setValue or
 * setIntValue, so only the setter whose key equals the item's name fires. Reading back depends on
 * the writer's choices: flags are true only for exact literals, and unparsable numbers become 0.
 * Everything is static, so no state is shared between calls.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Data;

@Data
public class SysBackupConfParse {
    /**
     * Item names used by both directions; a name written by toConfItems is looked up with the same
     * constant in toSysBackupConf, so renaming one constant changes both sides together.
     */
    private static final String _target_db_style = "_target_db_style";
    private static final String _one_db_ip = "_one_db_ip";
    private static final String _repo_ip = "_repo_ip";
    private static final String _repo_path = "_repo_path";
    private static final String _os_user_name = "_os_user_name";
    private static final String _single_data_dir = "_single_data_dir";
    private static final String _single_bin_dir = "_single_bin_dir";
    private static final String _single_db_user = "_single_db_user";
    private static final String _single_db_port = "_single_db_port";
    private static final String _crond_full_days = "_crond_full_days";
    private static final String _crond_diff_days = "_crond_diff_days";
    private static final String _crond_incr_days = "_crond_incr_days";
    private static final String _crond_full_hour = "_crond_full_hour";
    private static final String _crond_diff_hour = "_crond_diff_hour";
    private static final String _crond_incr_hour = "_crond_incr_hour";
    private static final String _stanza_name = "_stanza_name";
    private static final String _repo_retention_full_count = "_repo_retention_full_count";
    private static final String _repo_type = "_repo_type";
    private static final String _start_fast = "_start_fast";
    private static final String _archive_statistics = "_archive_statistics";
    private static final String _repo_disk_check_warn = "_repo_disk_check_warn";
    private static final String _repo_disk_check_error = "_repo_disk_check_error";
    private static final String _non_archived_space = "_non_archived_space";
    private static final String _band_width = "_band_width";
    private static final String _compress_type = "_compress_type";
    private static final String _continue_incr = "_continue_incr";
    private static final String _incr_type = "_incr_type";
    private static final String _repo_s3_bucket = "_repo_s3_bucket";
    private static final String _repo_s3_endpoint = "_repo_s3_endpoint";
    private static final String _repo_s3_region = "_repo_s3_region";
    private static final String _repo_s3_key = "_repo_s3_key";
    private static final String _repo_s3_key_secret = "_repo_s3_key_secret";
    private static final String _use_scmd = "_use_scmd";
    private static final String _os_ip_cmd = "_os_ip_cmd";
    private static final String _os_rm_cmd = "_os_rm_cmd";
    private static final String _os_sed_cmd = "_os_sed_cmd";
    private static final String _os_grep_cmd = "_os_grep_cmd";
    private static final String _os_base64_cmd = "_os_base64_cmd";

    /**
     * Appends one item per bean field in a fixed order, which is the order of the returned list.
     * The builder must match how toSysBackupConf reads the value back: _use_scmd goes through
     * buildOnOff and is read back as "on", while _start_fast, _archive_statistics and
     * _continue_incr go through buildYesNo and are read back as "y". Changing a builder without
     * changing the matching reader line silently turns the flag false on the round trip.
     */
    public static List<ConfItem> toConfItems(SysBackupConf sysBackupConf) {
        List<ConfItem> confItems = new ArrayList<>();
        confItems.add(ConfItems.buildDoubleQuote(_target_db_style, sysBackupConf.getTargetDbStyle()));
        confItems.add(ConfItems.buildDoubleQuote(_one_db_ip, sysBackupConf.getOneDbIp()));
        confItems.add(ConfItems.buildDoubleQuote(_repo_ip, sysBackupConf.getRepoIp()));
        confItems.add(ConfItems.buildDoubleQuote(_repo_path, sysBackupConf.getRepoPath()));
        confItems.add(ConfItems.buildDoubleQuote(_os_user_name, sysBackupConf.getOsUserName()));

        confItems.add(ConfItems.buildDoubleQuote(_single_data_dir, sysBackupConf.getSingleDataDir()));
        confItems.add(ConfItems.buildDoubleQuote(_single_bin_dir, sysBackupConf.getSingleBinDir()));
        confItems.add(ConfItems.buildDoubleQuote(_single_db_user, sysBackupConf.getSingleDbUser()));
        confItems.add(ConfItems.buildDoubleQuote(_single_db_port, sysBackupConf.getSingleDbPort()));

        confItems.add(ConfItems.buildNumber(_crond_full_days, sysBackupConf.getCrondFullDays()));
        confItems.add(ConfItems.buildNumber(_crond_diff_days, sysBackupConf.getCrondDiffDays()));
        confItems.add(ConfItems.buildNumber(_crond_incr_days, sysBackupConf.getCrondIncrDays()));
        confItems.add(ConfItems.buildNumber(_crond_full_hour, sysBackupConf.getCrondFullHour()));
        confItems.add(ConfItems.buildNumber(_crond_diff_hour, sysBackupConf.getCrondDiffHour()));
        confItems.add(ConfItems.buildNumber(_crond_incr_hour, sysBackupConf.getCrondIncrHour()));
        confItems.add(ConfItems.buildDoubleQuote(_stanza_name, sysBackupConf.getStanzaName()));

        confItems.add(ConfItems.buildNumber(_repo_retention_full_count, sysBackupConf.getRepoRetentionFullCount()));
        // Repo type, compress type and incr type use plain build rather than buildDoubleQuote,
        // unlike the other text fields.
        confItems.add(ConfItems.build(_repo_type, sysBackupConf.getRepoType()));
        confItems.add(ConfItems.buildYesNo(_start_fast, sysBackupConf.isStartFast()));
        confItems.add(ConfItems.buildYesNo(_archive_statistics, sysBackupConf.isArchiveStatistics()));
        confItems.add(ConfItems.buildNumber(_repo_disk_check_warn, sysBackupConf.getRepoDiskCheckWarn()));
        confItems.add(ConfItems.buildNumber(_repo_disk_check_error, sysBackupConf.getRepoDiskCheckError()));
        confItems.add(ConfItems.buildNumber(_non_archived_space, sysBackupConf.getNonArchivedSpace()));
        confItems.add(ConfItems.buildNumber(_band_width, sysBackupConf.getBandWidth()));
        confItems.add(ConfItems.build(_compress_type, sysBackupConf.getCompressType()));
        confItems.add(ConfItems.buildYesNo(_continue_incr, sysBackupConf.isContinueIncr()));
        confItems.add(ConfItems.build(_incr_type, sysBackupConf.getIncrType()));

        confItems.add(ConfItems.buildDoubleQuote(_repo_s3_bucket, sysBackupConf.getRepoS3Bucket()));
        confItems.add(ConfItems.buildDoubleQuote(_repo_s3_endpoint, sysBackupConf.getRepoS3Endpoint()));
        confItems.add(ConfItems.buildDoubleQuote(_repo_s3_region, sysBackupConf.getRepoS3Region()));
        confItems.add(ConfItems.buildDoubleQuote(_repo_s3_key, sysBackupConf.getRepoS3Key()));
        confItems.add(ConfItems.buildDoubleQuote(_repo_s3_key_secret, sysBackupConf.getRepoS3KeySecret()));

        // The only flag written as on/off; its reader compares against "on", not "y".
        confItems.add(ConfItems.buildOnOff(_use_scmd, sysBackupConf.isUseScmd()));
        confItems.add(ConfItems.buildDoubleQuote(_os_ip_cmd, sysBackupConf.getOsIpCmd()));
        confItems.add(ConfItems.buildDoubleQuote(_os_rm_cmd, sysBackupConf.getOsRmCmd()));
        confItems.add(ConfItems.buildDoubleQuote(_os_sed_cmd, sysBackupConf.getOsSedCmd()));
        confItems.add(ConfItems.buildDoubleQuote(_os_grep_cmd, sysBackupConf.getOsGrepCmd()));
        confItems.add(ConfItems.buildDoubleQuote(_os_base64_cmd, sysBackupConf.getOsBase64Cmd()));
        // Runs after all items are built, so it applies to every entry; an item appended after
        // this line would keep whatever allowSpace its builder gave it.
        confItems.forEach(confItem -> confItem.setAllowSpace(false));

        return confItems;
    }

    /**
     * Calls the setter only when the item's name equals key exactly, case included, and otherwise
     * does nothing; that no-op lets the caller offer one item to every key in turn. A null name
     * never matches because key is always one of the non-null constants. The default value is
     * turned to text and trimmed, and null becomes "", e.g. "  /data  " gives "/data".
     */
    private static void setValue(ConfItem confItem, String key, Consumer<String> setter) {
        if (key.equals(confItem.getName())) {
            Object val = confItem.getDefaultValue();
            setter.accept(val != null ? val.toString().trim() : "");
        }
    }

    /**
     * Parses the trimmed text from setValue with Integer.valueOf. Any NumberFormatException sends
     * 0 instead: "" from a null value, "12h", or "99999999999", which overflows int, all become 0.
     * A missing or malformed number therefore cannot be told apart from an explicit 0. Example: "
     * 7 " is trimmed to "7" and sets 7.
     */
    private static void setIntValue(ConfItem confItem, String key, Consumer<Integer> setter) {
        setValue(confItem, key, val -> {
            try {
                Integer integerVal = Integer.valueOf(val);
                setter.accept(integerVal);
            } catch (NumberFormatException e) {
                setter.accept(0);
            }
        });
    }

    /**
     * Starts from a new SysBackupConf, so a key absent from the list leaves that field at whatever
     * the constructor gives it. Items with unknown names are ignored. Because the names are
     * distinct, at most one setter fires per item. If two items share a name, the later one in the
     * list overwrites the earlier.
     */
    public static SysBackupConf toSysBackupConf(List<ConfItem> confItems) {
        SysBackupConf sysBackupConf = new SysBackupConf();

        for (ConfItem confItem : confItems) {
            setValue(confItem, _target_db_style, sysBackupConf::setTargetDbStyle);
            setValue(confItem, _one_db_ip, sysBackupConf::setOneDbIp);
            setValue(confItem, _repo_ip, sysBackupConf::setRepoIp);
            setValue(confItem, _repo_path, sysBackupConf::setRepoPath);
            setValue(confItem, _os_user_name, sysBackupConf::setOsUserName);

            setValue(confItem, _single_data_dir, sysBackupConf::setSingleDataDir);
            setValue(confItem, _single_bin_dir,  sysBackupConf::setSingleBinDir);
            setValue(confItem, _single_db_user,  sysBackupConf::setSingleDbUser);
            setValue(confItem, _single_db_port,  sysBackupConf::setSingleDbPort);

            setIntValue(confItem, _crond_full_days, sysBackupConf::setCrondFullDays);
            setIntValue(confItem, _crond_diff_days, sysBackupConf::setCrondDiffDays);
            setIntValue(confItem, _crond_incr_days, sysBackupConf::setCrondIncrDays);

            setIntValue(confItem, _crond_full_hour, sysBackupConf::setCrondFullHour);
            setIntValue(confItem, _crond_diff_hour,  sysBackupConf::setCrondDiffHour);
            setIntValue(confItem, _crond_incr_hour,  sysBackupConf::setCrondIncrHour);

            setValue(confItem, _stanza_name, sysBackupConf::setStanzaName);

            setIntValue(confItem, _repo_retention_full_count, sysBackupConf::setRepoRetentionFullCount);
            setValue(confItem, _repo_type, sysBackupConf::setRepoType);
            // Only an exact lowercase "y" after trimming gives true; "Y", "yes" and "" give false.
            // The same rule applies to archive statistics and continue incr.
            setValue(confItem, _start_fast, (val) -> sysBackupConf.setStartFast("y".equals(val)));
            setValue(confItem, _archive_statistics, (val) -> sysBackupConf.setArchiveStatistics("y".equals(val)));

            setIntValue(confItem, _repo_disk_check_warn, sysBackupConf::setRepoDiskCheckWarn);
            setIntValue(confItem, _repo_disk_check_error, sysBackupConf::setRepoDiskCheckError);
            setIntValue(confItem, _non_archived_space, sysBackupConf::setNonArchivedSpace);
            setIntValue(confItem, _band_width, sysBackupConf::setBandWidth);

            setValue(confItem, _compress_type, sysBackupConf::setCompressType);
            setValue(confItem, _continue_incr, (val) -> sysBackupConf.setContinueIncr("y".equals(val)));
            setValue(confItem, _incr_type, sysBackupConf::setIncrType);

            setValue(confItem, _repo_s3_bucket, sysBackupConf::setRepoS3Bucket);
            setValue(confItem, _repo_s3_endpoint, sysBackupConf::setRepoS3Endpoint);
            setValue(confItem, _repo_s3_region, sysBackupConf::setRepoS3Region);
            setValue(confItem, _repo_s3_key, sysBackupConf::setRepoS3Key);
            setValue(confItem, _repo_s3_key_secret, sysBackupConf::setRepoS3KeySecret);

            // True only for an exact lowercase "on", which matches the buildOnOff used when
            // writing.
            setValue(confItem, _use_scmd, (val) -> sysBackupConf.setUseScmd("on".equals(val)));
            setValue(confItem, _os_ip_cmd, sysBackupConf::setOsIpCmd);
            setValue(confItem, _os_rm_cmd, sysBackupConf::setOsRmCmd);
            setValue(confItem, _os_sed_cmd, sysBackupConf::setOsSedCmd);
            setValue(confItem, _os_grep_cmd, sysBackupConf::setOsGrepCmd);
            setValue(confItem, _os_base64_cmd, sysBackupConf::setOsBase64Cmd);
        }

        return sysBackupConf;
    }
}
