/*
 * One step of a process as ProcessTable shows it: a key naming the step, a display name, and a
 * changeable status that starts as UNDO.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

public class ProcessActionRecord {

    /**
     * ProcessTable.findRow matches updates to rows by this key, so keys should be unique within
     * one table.
     */
    private String key;
    private String name;
    private ProcessActionStatus actionStatus;

    public ProcessActionRecord(String key, String name) {
        this.key = key;
        this.name = name;
        this.actionStatus = ProcessActionStatus.UNDO;
    }

    public void setActionStatus(ProcessActionStatus actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ProcessActionStatus getActionStatus() {
        return actionStatus;
    }
}
