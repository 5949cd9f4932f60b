/*
 * Keeps a list of failed instances keyed by data directory.
 */
package com.mirozo.console.cs.dbca.model.instance;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Data
public class OperateCount {

    List<FailInstance> failInstances = new ArrayList<>();

    public void addFailInstance(String dataDir, String logDir) {
        // Duplicates are judged by data directory alone, so a later add with the same data dir
        // keeps the first log dir.
        boolean isExist = failInstances.stream().anyMatch(i -> i.getDataDir().equals(dataDir));
        if (!isExist) {
            failInstances.add(new FailInstance(dataDir, logDir));
        }
    }

    public void removeFailInstance(String dataDir) {
        // Replaces the field with a new list, so an earlier reference to the old list still holds
        // the removed entries.
        failInstances = failInstances.stream().filter(i -> !i.getDataDir().equals(dataDir)).collect(Collectors.toList());
    }
}
