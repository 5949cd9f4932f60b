/*
 * Decides which steps of an operation run, from per-step flags kept in insertion order and an
 * optional step to resume from; isDoAction is the gate Action checks before each step.
 */
package com.mirozo.console.cbb.common.action;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class ActionCommander {

    /**
     * 是否执行全部操作
     */
    private boolean isDoAll = false;

    public ActionCommander() {

    }

    public ActionCommander(boolean isDoAll) {
        this.isDoAll = isDoAll;
    }

    /**
     * 记录所有动作与是否执行的映射
     */
    private final Map<IActionEnum, Boolean> doActionMap = new LinkedHashMap<>();
    /**
     * 从第几步开始执行动作
     */
    private IActionEnum continueAction;

    public void addAction(IActionEnum action, boolean isDo) {
        doActionMap.put(action, isDo);
    }

    public void setContinueAction(IActionEnum continueAction) {
        this.continueAction = continueAction;
    }

    /**
     * 是否执行该动作
     */
    public boolean isDoAction(IActionEnum action) {
        if (isDoAll) {
            // 全部执行
            return true;
        }
        Boolean isDo = doActionMap.get(action);
        // Example: with a resume step of order 3, a step flagged true with order 2 is skipped and
        // one with order 5 runs.
        boolean isUnExe = continueAction == null || action.getOrder() >= continueAction.getOrder();
        // Steps never registered always run; registered ones run only if flagged true and not
        // ordered before the resume step.
        return isDo == null || (isDo && isUnExe);
    }

    /**
     * 是否从该动作开始执行
     */
    public boolean isContinueAction(IActionEnum action) {
        // Matches by getValue, not by identity or order.
        return continueAction != null && continueAction.getValue().equals(action.getValue());
    }

    /**
     * 是否执行任一该动作
     */
    public boolean isDoAnyActions(IActionEnum... actions) {
        // With no arguments this returns false.
        return Arrays.stream(actions).anyMatch(this::isDoAction);
    }

    /**
     * 获取需要执行的动作日志
     */
    public List<ActionLog> getActionLogs() {
        // Lists only steps flagged true, in first-added order; isDoAll and the resume step are
        // ignored, so a buildDoAll instance gives an empty list.
        return doActionMap.entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(entry -> new ActionLog(entry.getKey()))
                .collect(Collectors.toList());
    }

    @SafeVarargs
    public static ActionCommander build(IActionEnum continueAction, Pair<IActionEnum, Boolean>... pairs) {
        ActionCommander actionCommander = new ActionCommander();
        actionCommander.setContinueAction(continueAction);
        // A repeated step keeps its first position but takes the last flag given.
        for (Pair<IActionEnum, Boolean> pair : pairs) {
            actionCommander.addAction(pair.getLeft(), pair.getRight());
        }
        return actionCommander;
    }

    @SafeVarargs
    public static ActionCommander build(Pair<IActionEnum, Boolean>... pairs) {
        return build(null, pairs);
    }

    public static ActionCommander buildDoAll() {
        return new ActionCommander(true);
    }


}
