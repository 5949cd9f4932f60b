/*
 * sys_hba.conf written by the conf manager from the sys_hba template reads back, through
 * SysHbaConfParse, as the records it was given, grouped as local, IPv4, IPv6 and replication; an
 * address with a separate mask stays one address.
 */
package com.mirozo.console.cbb.instance.managefile;

import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.utils.SpringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * One write and one read through the bean must return the records grouped and in a fixed order.
 */
class SysHbaConfFileManagerTest {

    /**
     * Where a field does not apply, an empty string is passed, as for the address of local rows.
     */
    private static SysHbaConf record(String type, String database, String user, String address, String method,
                                     String options) {
        SysHbaConf conf = new SysHbaConf();
        conf.setType(type);
        conf.setDatabase(database);
        conf.setUser(user);
        conf.setAddress(address);
        conf.setMethod(method);
        conf.setOptions(options);
        return conf;
    }

    @Test
    void writtenRecordsReadBackEqual() throws IOException {
        SysHbaConf local = record("local", "all", "all", "", "trust", "");
        SysHbaConf ipv4 = record("host", "all", "all", "127.0.0.1/32", "scram-sha-256", "");
        // The database name is longer than sixteen characters, which checks that long names do not
        // break the column parsing.
        SysHbaConf longNames = record("hostssl", "a_database_name_over_16", "sameuser", "0.0.0.0/0", "cert",
                "clientcert=verify-full");
        // Two space-separated options must read back as one options string.
        SysHbaConf twoOptions = record("hostssl", "all", "all", "10.0.0.0/8", "cert", "clientcert=verify-full map=m1");
        // An address with a separate mask holds a space but must read back as one address field.
        SysHbaConf withMask = record("host", "all", "all", "192.168.1.0 255.255.255.0", "md5", "");
        SysHbaConf ipv6 = record("host", "all", "all", "::1/128", "md5", "");
        SysHbaConf replicationLocal = record("local", "replication", "all", "", "trust", "");
        SysHbaConf replicationHost = record("host", "replication", "all", "127.0.0.1/32", "scram-sha-256", "");
        // The records are given in mixed order, so the read-back order comes from the grouping.
        List<SysHbaConf> records = Arrays.asList(replicationHost, ipv6, longNames, local, replicationLocal, ipv4,
                twoOptions, withMask);

        // The temporary file is deleted in finally even when an assertion fails.
        File file = Files.createTempFile("sys_hba", ".conf").toFile();
        try {
            SysHbaConfFileManager manager = SpringUtils.getBean(SysHbaConfFileManager.class);
            manager.write(records, file);
            // Expected order: local, then the IPv4 host rows in their input order, then IPv6, then
            // replication, host before local.
            assertEquals(Arrays.asList(local, longNames, ipv4, twoOptions, withMask, ipv6, replicationHost,
                            replicationLocal),
                    manager.read(file));
        } finally {
            Files.delete(file.toPath());
        }
    }
}
