/*
 * Turns pipe-separated table text into RepmgrClusterNode objects, one per line after the first
 * two, with parseResult feeding each line to parseLineToRepmgrClusterNode.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RepmgrClusterNodeParse {
    public static RepmgrClusterNode parseLineToRepmgrClusterNode(String line) {
        // String.split drops trailing empty strings, so a row whose last column is empty yields
        // fewer than 10 parts and gives null, as does any other column count.
        String[] splitItems = line.split("\\|");
        if (splitItems.length != 10) {
            return null;
        }

        String[] items = Arrays.stream(splitItems).map(String::trim).toArray(String[]::new);
        RepmgrClusterNode repmgrClusterNode = new RepmgrClusterNode();
        repmgrClusterNode.setId(items[0]);
        repmgrClusterNode.setName(items[1]);
        repmgrClusterNode.setRole(items[2]);
        repmgrClusterNode.setStatus(items[3]);
        repmgrClusterNode.setUpstream(items[4]);
        repmgrClusterNode.setLocation(items[5]);
        repmgrClusterNode.setPriority(items[6]);
        repmgrClusterNode.setTimeline(items[7]);
        repmgrClusterNode.setLsnLag(items[8]);
        repmgrClusterNode.setConnectionString(items[9]);
        return repmgrClusterNode;
    }

    public static List<RepmgrClusterNode> parseResult(String content) {
        String[] lines = content.split("\\n");
        if (lines.length <= 2) {
            return Collections.emptyList();
        }
        String[] recordLines = Arrays.copyOfRange(lines, 2, lines.length);
        return Arrays.stream(recordLines).map(RepmgrClusterNodeParse::parseLineToRepmgrClusterNode)
                .collect(Collectors.toList());
    }
}
