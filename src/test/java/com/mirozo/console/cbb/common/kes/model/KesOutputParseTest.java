/*
 * Parsers of tool output the jobs rest on: the backup tool's info JSON (after warning text), the
 * cluster manager's "cluster show" table, and sys_controldata's cluster state.
 */
package com.mirozo.console.cbb.common.kes.model;

import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parsers are static and take tool output as plain strings, so each case builds its input
 * inline.
 */
class KesOutputParseTest {

    @Test
    void backupSetFromInfoJsonAfterAWarning() {
        // A warning line comes before the JSON array, which holds one stanza with two backups; the
        // incremental backup has no archive or info objects.
        String text = "WARN: set process-max 4 is too large, auto set to CPU core count 2\n"
                + "[{\"name\":\"BackupTask\",\"cipher\":\"none\",\"status\":{\"code\":0,\"message\":\"ok\"},\"db\":[{\"id\":1}],"
                + "\"backup\":["
                + "{\"label\":\"20251017-072342F\",\"type\":\"full\",\"prior\":null,\"reference\":null,"
                + "\"timestamp\":{\"start\":1760700222,\"stop\":1760700246},"
                + "\"archive\":{\"start\":\"00000001000000000000000A\",\"stop\":\"00000001000000000000000B\"},"
                + "\"info\":{\"size\":300,\"delta\":200,\"repository\":{\"size\":40,\"delta\":30}}},"
                + "{\"label\":\"20251017-072342F_20251018-010000I\",\"type\":\"incr\",\"prior\":\"20251017-072342F\","
                + "\"reference\":[\"20251017-072342F\"],\"timestamp\":{\"start\":1760749200,\"stop\":1760749210}}]}]";
        // The parser has to skip the leading warning text to reach the array.
        BackupSet set = BackupSetParse.parse(text);
        assertEquals("BackupTask", set.getStanza());
        assertEquals("none", set.getCipher());
        // The status is taken from status.code.
        assertEquals(0, set.getStatus());
        assertEquals(2, set.getRecords().size());

        // Records are expected in the same order as the JSON backup array.
        BackupSetRecord full = set.getRecords().get(0);
        assertEquals("20251017-072342F", full.getId());
        assertEquals(BackupTypeEnum.FULL, full.getBackupType());
        assertEquals(1760700222L, full.getStartTimestamp());
        assertEquals(1760700246L, full.getStopTimestamp());
        assertEquals("00000001000000000000000A", full.getStartWal());
        assertEquals("00000001000000000000000B", full.getStopWal());
        // info.size maps to databaseSize, info.delta to databaseBackupSize, info.repository.size
        // to backupSize and info.repository.delta to backupSetSize.
        assertEquals(300, full.getDatabaseSize());
        assertEquals(200, full.getDatabaseBackupSize());
        assertEquals(40, full.getBackupSize());
        assertEquals(30, full.getBackupSetSize());
        // A null reference gives an empty list, not null.
        assertTrue(full.getBackupReferenceList().isEmpty());

        BackupSetRecord incr = set.getRecords().get(1);
        // "incr" maps to INCR; the missing archive and info fields are not checked.
        assertEquals(BackupTypeEnum.INCR, incr.getBackupType());
        assertEquals("20251017-072342F", incr.getPrior());
        assertEquals(Arrays.asList("20251017-072342F"), incr.getBackupReferenceList());
    }

    @Test
    void noBackupSetWithoutAnArray() {
        // Text with no array gives null, and so does an empty array, which has no stanza to read.
        assertNull(BackupSetParse.parse("ERROR: unable to load info file"));
        assertNull(BackupSetParse.parse("[]"));
    }

    @Test
    void clusterShowTableGivesOneNodePerRow() {
        // Cells are padded with spaces; the primary's status starts with a "*" marker, and the
        // Upstream and LSN_Lag cells are blank.
        String table = " ID | Name  | Role    | Status    | Upstream | Location | Priority | Timeline | LSN_Lag | Connection string\n"
                + "----+-------+---------+-----------+----------+----------+----------+----------+---------+----------------------------------------\n"
                + " 1  | node1 | primary | * running |          | default  | 100      | 1        |         | host=127.0.0.1 user=esrep dbname=esrep port=55491\n"
                + " 2  | node2 | standby |   running | node1    | default  | 100      | 1        | 0 bytes | host=127.0.0.2 user=esrep dbname=esrep port=55491\n";
        // The header and the dashed separator give no nodes; each data row gives one node, in
        // table order.
        List<RepmgrClusterNode> nodes = RepmgrClusterNodeParse.parseResult(table);
        assertEquals(2, nodes.size());
        RepmgrClusterNode primary = nodes.get(0);
        assertEquals("1", primary.getId());
        assertEquals("node1", primary.getName());
        assertEquals("primary", primary.getRole());
        // The cell is trimmed at both ends, but the "*" marker stays in the value.
        assertEquals("* running", primary.getStatus());
        // Blank cells come back as empty strings, not null.
        assertEquals("", primary.getUpstream());
        assertEquals("", primary.getLsnLag());
        // The last column keeps its inner spaces, so the cell is cut only at the pipes.
        assertEquals("host=127.0.0.1 user=esrep dbname=esrep port=55491", primary.getConnectionString());
        RepmgrClusterNode standby = nodes.get(1);
        assertEquals("standby", standby.getRole());
        assertEquals("node1", standby.getUpstream());
        assertEquals("default", standby.getLocation());
        assertEquals("100", standby.getPriority());
        assertEquals("1", standby.getTimeline());
        assertEquals("0 bytes", standby.getLsnLag());

        // A table with only a header and a separator gives an empty list.
        assertTrue(RepmgrClusterNodeParse.parseResult(" ID | Name\n----+-----\n").isEmpty());
    }

    @Test
    void controlDataGivesTheClusterState() {
        // The output uses "label: value" lines with padding; the last-modified value contains
        // colons of its own and is not checked.
        String out = "sys_control version number:            1300\n"
                + "Database cluster state:               in archive recovery\n"
                + "sys_control last modified:             Mon 01 Jan 2026 00:00:00 AM UTC\n";
        SysControlData data = SysControldataParse.parse(out);
        // The value after the label is trimmed of its padding.
        assertEquals("in archive recovery", data.getDatabaseClusterState());
        assertTrue(data.isInArchiveRecovery());
        // A CRLF line ending is accepted, and "shut down" sets isShutDown.
        assertTrue(SysControldataParse.parse("Database cluster state:               shut down\r\n").isShutDown());
        // Without the state line, parse still returns an object, whose state is null.
        assertNull(SysControldataParse.parse("no such line").getDatabaseClusterState());
    }
}
