/*
 * Pairs a data directory with a log directory; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.mirozo.console.cs.dbca.model.instance;

import lombok.Data;

@Data
public class FailInstance {

    private String dataDir;
    private String logDir;

    public FailInstance(String dataDir, String logDir) {
        this.dataDir = dataDir;
        this.logDir = logDir;
    }
}
