/*
 * One command-line parameter: either a single token (a flag or a positional value) or a key and
 * its value, rendered as "key value".
 */
package com.mirozo.console.cbb.common.exec;

public class ExecParam {

    private final String key;

    private final String value;

    public ExecParam(String value) {
        this(null, value);
    }

    public ExecParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key == null ? value : key + " " + value;
    }
}
