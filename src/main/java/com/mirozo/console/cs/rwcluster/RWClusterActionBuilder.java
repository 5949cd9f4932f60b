/*
 * Builds the row menu for one read-write cluster, where each action pairs a resource-bundle label
 * with a callback that receives the constructor's cluster on click. Callers set callbacks first,
 * then call build; which actions appear depends on cluster status, running state, auto status and
 * whether the host is Linux. Top-level actions go straight into the returned list, the rest into
 * one more action placed last.
 */
package com.mirozo.console.cs.rwcluster;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class RWClusterActionBuilder {
    private final RWClusterInfo clusterInfo;
    /**
     * Both lists are fields, so a second build call would append the same actions again.
     */
    private final List<RecordAction> actions = new ArrayList<>();
    private final List<RecordAction> moreActions = new ArrayList<>();
    /**
     * Any callback may stay null: its action is still shown and a click on it does nothing.
     */
    private Consumer<RWClusterInfo> onRefresh;
    private Consumer<RWClusterInfo> onDetail;
    private Consumer<RWClusterInfo> onMonitor;
    private Consumer<RWClusterInfo> onExpand;
    private Consumer<RWClusterInfo> onAuto;
    private Consumer<RWClusterInfo> onSwitchOver;
    private Consumer<RWClusterInfo> onChangeParams;
    private Consumer<RWClusterInfo> onChangePassword;
    private Consumer<RWClusterInfo> onOneCheck;
    private Consumer<RWClusterInfo> onBackup;
    private Consumer<RWClusterInfo> onRemove;
    private Consumer<RWClusterInfo> onConfirmRecover;
    private Consumer<RWClusterInfo> onRedoRecovery;

    public RWClusterActionBuilder(RWClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
    }

    /**
     * PAUSE yields the unpause label, UNPAUSE the pause label, INVISIBLE or any other status null.
     * Unlike buildAction, the lambda reads the onAuto field at click time, so setOnAuto still
     * takes effect after build.
     */
    private RecordAction buildAutoAction() {
        switch (clusterInfo.getAutoStatus()) {
            case PAUSE:
                return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.UNPAUSE"), record -> {
                    if (onAuto != null) {
                        onAuto.accept(clusterInfo);
                    }
                });
            case UNPAUSE:
                return new RecordAction(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.PAUSE"), record -> {
                    if (onAuto != null) {
                        onAuto.accept(clusterInfo);
                    }
                });
            case INVISIBLE:
                return null;
            default:
                return null;
        }
    }

    /**
     * The callback is captured when the action is built, so setters called after build do not
     * reach these actions; the clicked record is ignored in favour of clusterInfo.
     */
    private RecordAction buildAction(String text, Consumer<RWClusterInfo> callback) {
        return new RecordAction(text, record -> {
            if (callback != null) {
                callback.accept(clusterInfo);
            }
        });
    }

    public List<RecordAction> build() {
        // A recovered cluster gets only confirm and redo, with no more menu, and returns before
        // any other check.
        if (InstanceStatusEnum.RECOVERED.equals(clusterInfo.getClusterStatus())) {
            actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CONFIRM_RECOVER"), onConfirmRecover));
            actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REDO_RECOVER"), onRedoRecovery));
            return actions;
        }
        // While recovery runs no actions are offered; this empty list is immutable, unlike the
        // other returns.
        if (InstanceStatusEnum.RECOVERING.equals(clusterInfo.getClusterStatus())) {
            return Collections.emptyList();
        }
        boolean isRunning = clusterInfo.isRunning();
        actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REFRESH"), onRefresh));
        actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_VIEW"), onDetail));
        // Both the stop and start labels go to onMonitor, which receives only the cluster and no
        // sign of which label was shown.
        String statusText = isRunning ?
                KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_STOP") :
                KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_START");
        actions.add(buildAction(statusText, onMonitor));
        // Expand, auto toggle, switchover, password, parameter and check actions appear only while
        // the cluster runs.
        if (isRunning) {
            moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_EXPAND"), onExpand));
            // An INVISIBLE auto status has no action: nothing is added for it.
            RecordAction autoAction = buildAutoAction();
            if (autoAction != null) {
                moreActions.add(autoAction);
            }
            moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_SWITCHOVER"), onSwitchOver));
            moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_CHANGE_PWD"), onChangePassword));
            moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_CHANGE_PARAMS"), onChangeParams));
            moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_CHECK"), onOneCheck));
        }
        // Backup depends only on the host being Linux, so a stopped cluster on Linux still has it.
        if (SystemUtils.isLinuxSystem()) {
            moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.BACKUP"), onBackup));
        }
        moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.RW_CLUSTER_REMOVE"), onRemove));
        // A stopped cluster yields refresh, view, start and a more menu holding backup (on Linux)
        // and remove.
        actions.add(RecordAction.moreAction(moreActions));
        return actions;
    }

    public void setOnRefresh(Consumer<RWClusterInfo> onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setOnDetail(Consumer<RWClusterInfo> onDetail) {
        this.onDetail = onDetail;
    }

    public void setOnMonitor(Consumer<RWClusterInfo> onMonitor) {
        this.onMonitor = onMonitor;
    }

    public void setOnExpand(Consumer<RWClusterInfo> onExpand) {
        this.onExpand = onExpand;
    }

    public void setOnAuto(Consumer<RWClusterInfo> onAuto) {
        this.onAuto = onAuto;
    }

    public void setOnSwitchOver(Consumer<RWClusterInfo> onSwitchOver) {
        this.onSwitchOver = onSwitchOver;
    }

    public void setOnChangeParams(Consumer<RWClusterInfo> onChangeParams) {
        this.onChangeParams = onChangeParams;
    }

    public void setOnChangePassword(Consumer<RWClusterInfo> onChangePassword) {
        this.onChangePassword = onChangePassword;
    }

    public void setOnOneCheck(Consumer<RWClusterInfo> onOneCheck) {
        this.onOneCheck = onOneCheck;
    }

    public void setOnBackup(Consumer<RWClusterInfo> onBackup) {
        this.onBackup = onBackup;
    }

    public void setOnRemove(Consumer<RWClusterInfo> onRemove) {
        this.onRemove = onRemove;
    }

    public void setOnConfirmRecover(Consumer<RWClusterInfo> onConfirmRecover) {
        this.onConfirmRecover = onConfirmRecover;
    }

    public void setOnRedoRecovery(Consumer<RWClusterInfo> onRedoRecovery) {
        this.onRedoRecovery = onRedoRecovery;
    }
}
