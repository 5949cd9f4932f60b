/*
 * A command line together with the data it returned.
 */
package com.mirozo.console.cbb.common.cmd;

import lombok.Data;

@Data
public class CmdResult<T> {

    private String cmd;

    private T data;
}
