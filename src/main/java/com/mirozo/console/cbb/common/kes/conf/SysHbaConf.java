/*
 * One host-based authentication record: type, database, user, address, method and options.
 * toString renders the record as its configuration line, leaving out empty fields.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class SysHbaConf {

    private static final String REPLICATION_DATABASE = "replication";

    private String type;

    private String database;

    private String user;

    private String address;

    private String method;

    private String options;

    /**
     * 获取复制连接的记录
     */
    public static List<SysHbaConf> getReplicationRecords(List<SysHbaConf> sysHbaConfList) {
        return sysHbaConfList.stream()
                .filter(conf -> REPLICATION_DATABASE.equals(conf.getDatabase()))
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return Stream.of(type, database, user, address, method, options)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(" "));
    }
}
