/*
 * Plain holder of an instance's descriptive settings, all kept as strings, including port and
 * block size, so any numeric use needs parsing by the caller.
 */
package com.mirozo.console.cs.dbca.model.instance;

import lombok.Data;

/**
 * 实例基础信息模型
 */
@Data
public class InstanceBasicInfo {
    private String name;
    private String port;
    private String dbUser;
    private String dbMode;
    private String encoding;
    private String locale;
    private String enableCI;
    private String authMethod;
    private String blockSize;
    private String dataDir;
    private String logDir;
}
