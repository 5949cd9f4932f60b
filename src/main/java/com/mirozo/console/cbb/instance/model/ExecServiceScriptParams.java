/*
 * Holds an instance name and the root password used to run its service script.
 */
package com.mirozo.console.cbb.instance.model;

import lombok.Data;

@Data
public class ExecServiceScriptParams {
    private String instanceName;
    private String rootPassword;
}
