/*
 * Pairs a line of text read from a file with its number; this pair is the input type of the
 * readFileLineFilter predicate in ExecOptions.
 */
package com.mirozo.console.cbb.common.exec;

import lombok.Data;

@Data
public class ExecReadFileLine {
    private String line;

    private int num;

    public ExecReadFileLine(String line, int num) {
        this.line = line;
        this.num = num;
    }
}
