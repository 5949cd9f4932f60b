/*
 * Builds the row actions for one persistence instance, choosing entries by its status and its
 * backup, service and operate values. Callers register consumers through the setters and then call
 * build. Each action built wraps the consumer set at that moment and, when triggered, passes the
 * builder's instance to it. Invalid, recovered and recovering instances get short fixed lists.
 * Every other state gets view, a start or stop toggle, config and a nested more menu.
 */
package com.mirozo.console.cs.instance;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.table.model.RecordAction;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * @description 实例操作构造器
 */
public class InstanceActionBuilder {
    /**
     * The instance every built action hands to its consumer, whichever record the action is
     * triggered on.
     */
    private final PersistenceInstance instance;
    /**
     * Top-level entries returned by build. Both lists are filled only by build and never cleared,
     * so a second call on one builder appends the same entries again.
     */
    private final List<RecordAction>      actions     = new ArrayList<>();
    private final List<RecordAction>      moreActions = new ArrayList<>();
    private Consumer<PersistenceInstance> onDetail;
    private Consumer<PersistenceInstance> onDelete;
    private Consumer<PersistenceInstance> onRemoveRegister;
    private Consumer<PersistenceInstance> onStart;
    private Consumer<PersistenceInstance> onStop;
    private Consumer<PersistenceInstance> onConfig;
    private Consumer<PersistenceInstance> onUpdateName;
    private Consumer<PersistenceInstance> onService;
    private Consumer<PersistenceInstance> onUnService;
    private Consumer<PersistenceInstance> onBackup;
    private Consumer<PersistenceInstance> onConfirmRecover;
    private Consumer<PersistenceInstance> onRedoRecovery;
    private Consumer<PersistenceInstance> onRestore;
    private Consumer<PersistenceInstance> onLicense;
    private Consumer<PersistenceInstance> onConvert;

    public InstanceActionBuilder(PersistenceInstance instance) {
        this.instance = instance;
    }

    /**
     * Uses the callback value passed in now, not the field, so a setter called after build leaves
     * already built actions unchanged. A null callback yields an action that does nothing when
     * triggered.
     */
    private RecordAction buildAction(String text, Consumer<PersistenceInstance> callback) {
        // The record supplied by the table is ignored; the stored instance is passed instead.
        return new RecordAction(text, record -> {
            if (callback != null) {
                callback.accept(instance);
            }
        });
    }

    /**
     * For an instance in START status the result is view, stop, config, then one more entry
     * holding rename, license, convert, a service toggle and either remove or unregister.
     */
    public List<RecordAction> build() {

        // 失效状态只显示删除和还原，已恢复状态只显示确认恢复和重新恢复，恢复中不显示操作
        if (InstanceStatusEnum.INVALID.equals(instance.getStatus())) {
            // The delete entry for an invalid instance runs the unregister consumer, not onDelete.
            this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETE"), this.onRemoveRegister));
            // Restore is added only when isBackup is true, so an invalid instance gets one or two
            // entries.
            if (instance.isBackup()) {
                this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.RESTORE"), this.onRestore));
            }
            return this.actions;
        } else if (InstanceStatusEnum.RECOVERED.equals(instance.getStatus())) {
            this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CONFIRM_RECOVER"), this.onConfirmRecover));
            this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.REDO_RECOVER"), this.onRedoRecovery));
            return this.actions;
        } else if (InstanceStatusEnum.RECOVERING.equals(instance.getStatus())) {
            // An immutable empty list is returned, not the actions field, so no entries are shown
            // and none can be added.
            return Collections.emptyList();
        }
        this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_VIEW"), this.onDetail));

        // 启停
        switch (instance.getStatus()) {
            case START:
                this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_STOP"), this.onStop));
                break;
            case STOP:
                this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_START"), this.onStart));
                break;
            default:
                break;
        }

        // 配置
        this.actions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_CONFIG"), this.onConfig));

        this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.UPDATE_INSTANCE_NAME"), this.onUpdateName));

        this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.TITLE"), this.onLicense));

        // Only a running instance can be converted, as in the wizard's instance list.
        if (InstanceStatusEnum.START.equals(instance.getStatus())) {
            this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CONFIG_OPTION_ENUM.CONVERT_RW_CLUSTER"), this.onConvert));
        }

        // 服务
        if (instance.isService()) {
            this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_UN_SERVICE"), this.onUnService));
        } else {
            this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_SERVICE"), this.onService));
        }
        if (SystemUtils.isLinuxSystem()) {
            this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.BACKUP"), this.onBackup));
        }
        // An operate value equal to the create constant's name adds remove through onDelete; any
        // other value, null included, adds unregister.
        if (OperateEnum.create.name().equals(instance.getOperate())) {
            this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_REMOVE"), this.onDelete));
        } else {
            this.moreActions.add(buildAction(KConsoleResourceBundleUtils.getI18nStr("RECORD_ACTION.INSTANCE_UN_REGISTER"), this.onRemoveRegister));
        }
        // 更多
        this.actions.add(RecordAction.moreAction(this.moreActions));
        return this.actions;
    }

    public void setOnDetail(Consumer<PersistenceInstance> onDetail) {

        this.onDetail = onDetail;
    }

    public void setOnDelete(Consumer<PersistenceInstance> onDelete) {

        this.onDelete = onDelete;
    }

    public void setOnRemoveRegister(Consumer<PersistenceInstance> onRemoveRegister) {

        this.onRemoveRegister = onRemoveRegister;
    }

    public void setOnStart(Consumer<PersistenceInstance> onStart) {

        this.onStart = onStart;
    }

    public void setOnStop(Consumer<PersistenceInstance> onStop) {

        this.onStop = onStop;
    }

    public void setOnConfig(Consumer<PersistenceInstance> onConfig) {

        this.onConfig = onConfig;
    }

    public void setOnUpdateName(Consumer<PersistenceInstance> onUpdateName) {

        this.onUpdateName = onUpdateName;
    }

    public void setOnService(Consumer<PersistenceInstance> onService) {

        this.onService = onService;
    }

    public void setOnUnService(Consumer<PersistenceInstance> onUnService) {

        this.onUnService = onUnService;
    }

    public void setOnBackup(Consumer<PersistenceInstance> onBackup) {

        this.onBackup = onBackup;
    }

    public void setOnConfirmRecover(Consumer<PersistenceInstance> onConfirmRecover) {

        this.onConfirmRecover = onConfirmRecover;
    }

    public void setOnRedoRecovery(Consumer<PersistenceInstance> onRedoRecovery) {

        this.onRedoRecovery = onRedoRecovery;
    }

    public void setOnRestore(Consumer<PersistenceInstance> onRestore) {

        this.onRestore = onRestore;
    }

    public void setOnLicense(Consumer<PersistenceInstance> onLicense) {

        this.onLicense = onLicense;
    }

    public void setOnConvert(Consumer<PersistenceInstance> onConvert) {

        this.onConvert = onConvert;
    }
}
