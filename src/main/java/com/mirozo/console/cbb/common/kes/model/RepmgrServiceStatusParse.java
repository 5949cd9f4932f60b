/*
 * Turns pipe-separated table text into RepmgrServiceStatus objects, one per line after the first
 * two, with parseResult feeding each line to parseLineToRepmgrServiceStatus.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RepmgrServiceStatusParse {
    public static RepmgrServiceStatus parseLineToRepmgrServiceStatus(String line) {
        // String.split drops trailing empty strings, so a row with an empty last column yields
        // fewer than 9 parts and gives null.
        String[] splitItems = line.split("\\|");
        if (splitItems.length != 9) {
            return null;
        }

        String[] items = Arrays.stream(splitItems).map(String::trim).toArray(String[]::new);
        RepmgrServiceStatus serviceStatus = new RepmgrServiceStatus();
        serviceStatus.setId(items[0]);
        serviceStatus.setName(items[1]);
        serviceStatus.setRole(items[2]);
        serviceStatus.setStatus(items[3]);
        serviceStatus.setUpstream(items[4]);
        serviceStatus.setRepmgrd(items[5]);
        serviceStatus.setPid(items[6]);
        serviceStatus.setPaused(items[7]);
        serviceStatus.setUpstreamLastSeen(items[8]);
        return serviceStatus;
    }

    public static List<RepmgrServiceStatus> parseResult(String content) {
        String[] lines = content.split("\\n");
        if (lines.length <= 2) {
            return Collections.emptyList();
        }
        // The first two lines are skipped; every later line maps to a status or to null, and the
        // nulls are kept in the list.
        String[] recordLines = Arrays.copyOfRange(lines, 2, lines.length);
        return Arrays.stream(recordLines).map(RepmgrServiceStatusParse::parseLineToRepmgrServiceStatus)
                .collect(Collectors.toList());
    }
}
