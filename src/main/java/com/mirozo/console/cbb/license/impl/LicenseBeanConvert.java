/*
 * Maps update params onto a new LacAgentConf. Enums become their values, the path list becomes one
 * comma-joined string, and booleans become "1" or "0" flags.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.license.model.LacUpdateAgentConfParams;

import org.apache.commons.lang3.StringUtils;

public class LicenseBeanConvert {

    public static LacAgentConf toLacAgentConf(LacUpdateAgentConfParams params) {
        LacAgentConf agentConf = new LacAgentConf();
        agentConf.setLacHost(params.getLacHost());
        agentConf.setLacPort(params.getLacPort());
        // Null lacType, dbPaths and logLevel leave those fields unset instead of failing.
        if (params.getLacType() != null) {
            agentConf.setLacType(params.getLacType().getValue());
        }
        if (params.getDbPaths() != null) {
            // For example, ["/d1","/d2"] becomes "/d1,/d2", the form that removeDbPath and isLacDb
            // split on commas.
            agentConf.setDbPaths(StringUtils.join(params.getDbPaths(), ","));
        }
        agentConf.setLogFile(params.getLogFile());
        if (params.getLogLevel() != null) {
            agentConf.setLogLevel(params.getLogLevel().getValue());
        }
        // A null or blank facility falls back to "STDERR".
        if (StringUtils.isNotBlank(params.getLogFacility())) {
            agentConf.setLogFacility(params.getLogFacility());
        } else {
            agentConf.setLogFacility("STDERR");
        }
        agentConf.setLocalIP(params.getLocalIP());
        agentConf.setActivationFile(params.getActivationFile());
        agentConf.setLacInterval(String.valueOf(params.getLacInterval()));
        agentConf.setUseVcpuLimit(params.isUseVcpuLimit() ? "1" : "0");
        agentConf.setEnableAutoRefresh(params.isEnableAutoRefresh() ? "1" : "0");

        return agentConf;
    }

}
