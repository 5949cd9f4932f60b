/*
 * One step of an action run: which action, on which host, its status and how long it took in
 * milliseconds. Actions start as UN_START and are reported again as they start, succeed or fail.
 */
package com.mirozo.console.cbb.common.action;

import lombok.Data;

@Data
public class ActionLog {

    private IActionEnum actionEnum;

    private String host;

    private ActionStatus status = ActionStatus.UN_START;

    private long usedTime;

    public ActionLog(IActionEnum actionEnum) {
        this.actionEnum = actionEnum;
    }

    public ActionLog(IActionEnum actionEnum, String host, ActionStatus status) {
        this.actionEnum = actionEnum;
        this.host = host;
        this.status = status;
    }

    public ActionLog(IActionEnum actionEnum, String host, ActionStatus status, long usedTime) {
        this(actionEnum, host, status);
        this.usedTime = usedTime;
    }
}
