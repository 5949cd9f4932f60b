/*
 * Lets the user start a stopped database instance or stop a running one. show() lists the
 * instances with their status and takes a selection. It stores only the selection's data directory
 * in the instanceParams field, then asks the user to confirm the single action that fits the
 * instance's current state. The chosen call on the InstanceManager bean, stopDBInstance or
 * startDBInstance, returns a ManagerResult whose success flag picks the message; failures also
 * print the manager's message.
 */
package com.mirozo.console.cli.guide;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cli.guide.item.ConfirmGuideItem;
import com.mirozo.console.cli.guide.item.SelectListGuideItem;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import com.mirozo.console.cli.utils.PrettyTable;
import com.mirozo.console.cli.utils.PrintUtils;

import java.util.List;

public class InstanceStartStopGuide extends AbstractGuide implements Guide {
    /**
     * Only the data directory is set on it, so the manager calls receive nothing else from this
     * guide.
     */
    private final InstanceParams instanceParams = new InstanceParams();
    private final InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);

    public InstanceStartStopGuide(AppArgs appArgs, Guide parent) {
        super(appArgs, parent);
    }

    @Override
    public void show() {
        PrintUtils.printGuideTitle("OPERATE_ENUM.START_STOP");
        List<PersistenceInstance> instances = instanceManager.getDbInstances();
        // An empty list prints a no-data message and returns before any selection is offered.
        if (instances.isEmpty()) {
            PrintUtils.printlnI18nKey("COMMON.TEXT.NO_DATA");
            showContinueGuideItem();
            return;
        }
        PrettyTable table = new PrettyTable("Index", "Name", "Port", "DataDir", "Status");
        for (int i = 0; i < instances.size(); i++) {
            PersistenceInstance instance = instances.get(i);
            // Status is the enum name in lower case; for example, START shows as start.
            String status = instance.getStatus().name().toLowerCase();
            table.addRow(String.valueOf(i + 1),instance.getInstanceName(), instance.getPort(), instance.getDataDirectory(), status);
        }
        PrintUtils.print(table.toString());
        if (instances.isEmpty()) {
            return;
        }
        SelectListGuideItem<PersistenceInstance> selectListItem = new SelectListGuideItem<>(CLIResourceBundleUtils.getI18nStr("INSTANCE.START_STOP.TIP"), instances);
        PersistenceInstance instance = selectListItem.show(true);
        // The data directory identifies the instance to the manager; the name is used only in
        // prompts.
        instanceParams.setDataDir(instance.getDataDirectory());
        // isStart() picks the branch: a started instance is offered a stop, and any other instance
        // a start.
        if (instance.isStart()) {
            ConfirmGuideItem confirmStopItem = new ConfirmGuideItem(String.format(CLIResourceBundleUtils.getI18nStr("INSTANCE.START_STOP.STOP.CONFIRM"), instance.getInstanceName()));
            boolean isStop = confirmStopItem.show(true);
            if (isStop) {
                // The doing message prints before the call, so it is on screen while the stop
                // runs.
                PrintUtils.printlnI18nKey("INSTANCE.START_STOP.STOP.DOING");
                ManagerResult stopResult = instanceManager.stopDBInstance(instanceParams);
                if (stopResult.isSuccess()) {
                    PrintUtils.printlnI18nKey("INSTANCE.START_STOP.STOP.SUCCESS");
                } else {
                    PrintUtils.printlnI18nKey("INSTANCE.START_STOP.STOP.FAILED");
                    PrintUtils.println(stopResult.getMsg());
                }
            }
        } else {
            ConfirmGuideItem confirmStartItem = new ConfirmGuideItem(String.format(CLIResourceBundleUtils.getI18nStr("INSTANCE.START_STOP.START.CONFIRM"), instance.getInstanceName()));
            boolean isStart = confirmStartItem.show(true);
            if (isStart) {
                // Start mirrors stop: the doing message, then the call, then success, or failure
                // with the manager's message.
                PrintUtils.printlnI18nKey("INSTANCE.START_STOP.START.DOING");
                ManagerResult startResult = instanceManager.startDBInstance(instanceParams);
                if (startResult.isSuccess()) {
                    PrintUtils.printlnI18nKey("INSTANCE.START_STOP.START.SUCCESS");
                } else {
                    PrintUtils.printlnI18nKey("INSTANCE.START_STOP.START.FAILED");
                    PrintUtils.println(startResult.getMsg());
                }
            }
        }
        // Reached whether or not the user confirmed, so declining simply returns to the continue
        // prompt.
        showContinueGuideItem();
    }
}
