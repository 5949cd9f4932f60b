/*
 * kingbase.conf items: lines rewritten by ConfFileParse.updateConfItems read back through
 * getEnableConfItems, which takes only whole active "name = value" lines (commented ones are not
 * settings) and splits memory and time values into number and unit.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test hands literal conf lines to the static parser, so neither a file nor the Spring
 * context is involved.
 */
class ConfFileParseTest {

    @Test
    void updatedLinesReadBackAsTheItemsSet() {
        // Port and log_directory exist only as commented defaults with tab-separated trailing
        // notes, max_connections is active, and checkpoint_timeout stays commented and is never
        // set.
        List<String> lines = Arrays.asList(
                "#port = 5432\t\t\t\t# (change requires restart)",
                "shared_buffers = 128MB\t\t\t# min 128kB",
                "#log_directory = 'log'\t\t\t# directory where log files are written",
                "max_connections = 100",
                "#checkpoint_timeout = 5min");
        // The value holds a space; it should read back without quotes, with the quote flag kept.
        ConfItem logDirectory = ConfItems.buildQuote("log_directory", "/tmp/kes log");
        // The second list sets items and the third removes them: max_connections is missing from
        // the keys read back.
        List<String> updated = ConfFileParse.updateConfItems(lines,
                Arrays.asList(ConfItems.build("port", "55490"), logDirectory, ConfItems.build("archive_mode", "always")),
                Collections.singletonList(ConfItems.build("max_connections", "100")));

        // toMap throws on a repeated name, so this also checks that each setting has just one
        // active line.
        Map<String, ConfItem> items = ConfFileParse.getEnableConfItems(updated).stream()
                .collect(Collectors.toMap(ConfItem::getName, Function.identity()));
        // archive_mode had no line and is expected to be added; checkpoint_timeout stays
        // commented, so it is absent; the keys are sorted because map order is not fixed.
        assertEquals(Arrays.asList("archive_mode", "log_directory", "port", "shared_buffers"),
                items.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("55490", items.get("port").getDefaultValue());
        // The port line being replaced carried the "(change requires restart)" note, and the
        // rewritten item is expected to report a restart.
        assertTrue(items.get("port").isRestart());
        assertEquals("/tmp/kes log", items.get("log_directory").getDefaultValue());
        assertTrue(items.get("log_directory").isIncludeQuotes());
        // "128MB" splits into the number "128" and the unit "MB".
        assertEquals("128", items.get("shared_buffers").getDefaultValue());
        assertEquals("MB", items.get("shared_buffers").getDefaultOptionValue());
        assertFalse(items.get("shared_buffers").isIncludeQuotes());
        assertEquals("always", items.get("archive_mode").getDefaultValue());
    }

    @Test
    void timeValuesSplitIntoNumberAndUnit() {
        // An active line parses directly; the same setting as a commented line in the first test
        // yields no item.
        ConfItem item = ConfFileParse.getEnableConfItems(Collections.singletonList("checkpoint_timeout = 5min")).get(0);
        assertEquals("5", item.getDefaultValue());
        assertEquals("min", item.getDefaultOptionValue());
        // toString joins number and unit back into the original text, with " = " between name and
        // value.
        assertEquals("checkpoint_timeout = 5min", item.toString());
    }
}
