/*
 * Holds one step row for the process table: a key used to match later updates, a display name, a
 * status and an elapsed-time string. Status always starts as UNDO, and it is the only field that
 * can change after construction.
 */
package com.mirozo.console.cs.common.widgets;

import com.mirozo.console.cs.dbca.ui.instance.widgets.ProcessActionStatus;

/**  
 * 创建和启动步骤列表记录对象
 */
public class ProcessActionRecord {

    private String              key;
    private String              name;
    private ProcessActionStatus actionStatus;
    private String              useTime;

    public ProcessActionRecord(String key, String name, String useTime) {
        this.key = key;
        this.name = name;
        this.actionStatus = ProcessActionStatus.UNDO;
        this.useTime = useTime;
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

    public String getUseTime() {
        return useTime;
    }
}
