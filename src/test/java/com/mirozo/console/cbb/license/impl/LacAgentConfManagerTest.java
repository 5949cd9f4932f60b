/*
 * lac_agent.conf written by LacAgentConfManager from the lac_agent template reads back equal; a
 * hand-written file is backed up before it is overwritten, a generated one is not.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.utils.SpringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Writes a LacAgentConf through LacAgentConfManager into a temporary directory that holds a
 * hand-written lac_agent.conf, and reads it back. It then writes again with a changed port and
 * reads once more. The directory's entry count is the backup check: two entries after the first
 * write mean one backup beside the conf. Still two after the second write mean the generated file
 * was overwritten in place. The directory is deleted in finally even when an assertion fails.
 */
class LacAgentConfManagerTest {

    @Test
    void writtenConfReadsBackEqualAndOnlyAHandWrittenFileIsBackedUp() throws IOException {
        Path dir = Files.createTempDirectory("lac_agent");
        try {
            File file = dir.resolve("lac_agent.conf").toFile();
            // No generated header, so the first write must back this content up.
            FileUtils.writeStringToFile(file, "lac_host = 'old'\n", StandardCharsets.UTF_8);
            LacAgentConf conf = new LacAgentConf();
            conf.setLacHost("127.0.0.1");
            conf.setLacPort("12007");
            conf.setLacType("arbitrator");
            // Passed as free text with a space after the comma; the readback must compare equal to
            // conf, so the write and read together must not reformat any field.
            conf.setDbPaths("/tmp/data1, /tmp/data2");
            conf.setLogLevel("warn");
            conf.setLacInterval("2");
            conf.setEnableAutoRefresh("yes");
            LacAgentConfManager manager = SpringUtils.getBean(LacAgentConfManager.class);
            LocalExec exec = SpringUtils.getBean(LocalExec.class);

            assertTrue(manager.writeConfFile(file.getPath(), conf, exec).isSuccess());
            assertEquals(conf, manager.readConfFile(file.getPath(), exec).getData());
            assertEquals(2, dir.toFile().list().length);

            conf.setLacPort("12008");
            assertTrue(manager.writeConfFile(file.getPath(), conf, exec).isSuccess());
            assertEquals("12008", manager.readConfFile(file.getPath(), exec).getData().getLacPort());
            // Still two entries: the generated file was not backed up again.
            assertEquals(2, dir.toFile().list().length);
        } finally {
            FileUtils.deleteDirectory(dir.toFile());
        }
    }
}
