/*
 * Builds the commands for registering and removing the instance as an OS service. On Windows these
 * are sys_ctl register and unregister calls, with a service name derived from dataDir. The Unix
 * fields hold script paths taken from AppConfig, keyed by instance name.
 */
package com.mirozo.console.cbb.instance.model;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import lombok.Data;

@Data
public class InstanceServiceData {
    private String winAddServiceCmd;

    private String winDeleteServiceCmd;

    private String unixAddServiceCmd;

    private String unixDeleteServiceCmd;

    public InstanceServiceData(String instanceName, String dataDir) {
        String binDir = KesDirUtils.getServerBinDir();
        String serviceName = AppConfig.getServiceName(dataDir);
        // The paths are quoted so that a dataDir or service name containing spaces stays one
        // argument.
        winAddServiceCmd = String.format("%ssys_ctl -D \"%s\" -N \"%s\" register", binDir, dataDir, serviceName);
        winDeleteServiceCmd = String.format("%ssys_ctl -D \"%s\" -N \"%s\"  unregister", binDir, dataDir, serviceName);
        unixAddServiceCmd = AppConfig.getRootServiceShPath(instanceName);
        unixDeleteServiceCmd = AppConfig.getRootUnServiceShPath(instanceName);
    }
}
