package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The sys_controldata options
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class SysControldataOptions extends CmdOptions {
    // The data dir of database cluster
    private String kingbaseData;
}
