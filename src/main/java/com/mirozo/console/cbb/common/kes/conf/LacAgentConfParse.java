/*
 * Converts between a LacAgentConf and a list of ConfItem in both directions. Both directions match
 * fields to keys through the same key constants. toConfItems emits items in a fixed order and
 * skips most null fields. toLacAgentConf scans the items and routes each matching value through
 * setValue into the setter for that key.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class LacAgentConfParse {


    /**
     * Key names as they appear in the agent file. Both directions use these constants, so changing
     * one renames the key for reading and writing alike.
     */
    private static final String lac_host = "lac_host";
    private static final String lac_port = "lac_port";
    private static final String lac_type = "lac_type";
    private static final String db_paths = "db_paths";
    private static final String log_file = "log_file";
    private static final String log_level = "log_level";
    private static final String log_facility = "log_facility";
    private static final String local_ip = "local_ip";
    private static final String activation_file = "activation_file";
    private static final String lac_interval = "lac_interval";
    private static final String use_vcpu_limit = "use_vcpu_limit";
    private static final String enable_auto_refresh = "enable_auto_refresh";

    /**
     * lac_host, lac_port, lac_type, db_paths and lac_interval are always emitted, even when the
     * field is null. The other keys appear only when set. lac_port, lac_interval, use_vcpu_limit
     * and enable_auto_refresh go through build rather than buildQuote.
     */
    public static List<ConfItem> toConfItems(LacAgentConf lacAgentConf) {
        List<ConfItem> confItems = new ArrayList<>();
        confItems.add(ConfItems.buildQuote(lac_host, lacAgentConf.getLacHost()));
        confItems.add(ConfItems.build(lac_port, lacAgentConf.getLacPort()));
        confItems.add(ConfItems.buildQuote(lac_type, lacAgentConf.getLacType()));
        confItems.add(ConfItems.buildQuote(db_paths, lacAgentConf.getDbPaths()));
        if (Objects.nonNull(lacAgentConf.getLogFile())) {
            confItems.add(ConfItems.buildQuote(log_file, lacAgentConf.getLogFile()));
        }
        if (Objects.nonNull(lacAgentConf.getLogLevel())) {
            confItems.add(ConfItems.buildQuote(log_level, lacAgentConf.getLogLevel()));
        }
        if (Objects.nonNull(lacAgentConf.getLogFacility())) {
            confItems.add(ConfItems.buildQuote(log_facility, lacAgentConf.getLogFacility()));
        }
        if (Objects.nonNull(lacAgentConf.getLocalIP())) {
            confItems.add(ConfItems.buildQuote(local_ip, lacAgentConf.getLocalIP()));
        }
        if (Objects.nonNull(lacAgentConf.getActivationFile())) {
            confItems.add(ConfItems.buildQuote(activation_file, lacAgentConf.getActivationFile()));
        }
        // Unlike its optional neighbours, lac_interval is added with no null check, so an unset
        // interval still yields an item.
        confItems.add(ConfItems.build(lac_interval, lacAgentConf.getLacInterval()));
        if (Objects.nonNull(lacAgentConf.getUseVcpuLimit())) {
            confItems.add(ConfItems.build(use_vcpu_limit, lacAgentConf.getUseVcpuLimit()));
        }

        if (Objects.nonNull(lacAgentConf.getEnableAutoRefresh())) {
            confItems.add(ConfItems.build(enable_auto_refresh, lacAgentConf.getEnableAutoRefresh()));
        }


        return confItems;
    }

    /**
     * Calls the setter only when the item's name equals the key exactly, case included. A null
     * name simply does not match. A null value becomes an empty string, and any other value is
     * converted with toString and trimmed, so " 12007 " becomes "12007".
     */
    private static void setValue(ConfItem confItem, String key, Consumer<String> setter) {
        if (key.equals(confItem.getName())) {
            Object val = confItem.getValue();
            setter.accept(val != null ? val.toString().trim() : "");
        }
    }

    /**
     * Every item is tested against all twelve keys, and names matching none are ignored. If a key
     * repeats, the last item wins. A key that never appears leaves its field null, and an empty
     * list returns an instance with every field null.
     */
    public static LacAgentConf toLacAgentConf(List<ConfItem> confItems) {
        LacAgentConf lacAgentConf = new LacAgentConf();
        for (ConfItem confItem : confItems) {
            setValue(confItem, lac_host, lacAgentConf::setLacHost);
            setValue(confItem, lac_port, lacAgentConf::setLacPort);
            setValue(confItem, lac_type, lacAgentConf::setLacType);
            setValue(confItem, db_paths, lacAgentConf::setDbPaths);
            setValue(confItem, log_file, lacAgentConf::setLogFile);
            setValue(confItem, log_level, lacAgentConf::setLogLevel);
            setValue(confItem, log_facility, lacAgentConf::setLogFacility);
            setValue(confItem, local_ip, lacAgentConf::setLocalIP);
            setValue(confItem, activation_file, lacAgentConf::setActivationFile);
            setValue(confItem, lac_interval, lacAgentConf::setLacInterval);
            setValue(confItem, use_vcpu_limit, lacAgentConf::setUseVcpuLimit);
            setValue(confItem, enable_auto_refresh, lacAgentConf::setEnableAutoRefresh);
        }
        return lacAgentConf;
    }

}
