/*
 * Walks the user through removing one registered database instance from a console menu. show()
 * fetches the instances from the InstanceManager bean, prints them as a numbered table, lets the
 * user pick one and confirm, and then calls deleteInstance(), which reads the name and data
 * directory that show() stored in the shared dropParams field. When the chosen instance is
 * registered as a service on a non-Windows system, the drop only goes ahead after the user has run
 * the printed service-removal command and the manager no longer reports the instance as a service.
 * Each path ends with showContinueGuideItem().
 */
package com.mirozo.console.cli.guide;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.DropInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;
import com.mirozo.console.cbb.instance.model.InstanceServiceData;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cli.guide.item.ConfirmGuideItem;
import com.mirozo.console.cli.guide.item.SelectListGuideItem;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import com.mirozo.console.cli.utils.PrettyTable;
import com.mirozo.console.cli.utils.PrintUtils;

import java.util.List;

public class InstanceDropGuide extends AbstractGuide implements Guide {
    /**
     * Filled in by show() with the selected instance's name and data directory and read by
     * deleteInstance(), so show() must set it before a delete runs.
     */
    private final DropInstanceParams dropParams = new DropInstanceParams();
    /**
     * Looked up from the Spring context when the guide is constructed, so the context must be
     * ready before the guide is built.
     */
    private final InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);

    public InstanceDropGuide(AppArgs appArgs, Guide parent) {
        super(appArgs, parent);
    }

    @Override
    public void show() {
        PrintUtils.printGuideTitle("OPERATE_ENUM.REMOVE");
        List<PersistenceInstance> instances = instanceManager.getDbInstances();
        // With nothing to remove, the guide stops here, before any table or selection list is
        // built from an empty list.
        if (instances.isEmpty()) {
            PrintUtils.printlnI18nKey("COMMON.TEXT.NO_DATA");
            showContinueGuideItem();
            return;
        }
        PrettyTable table = new PrettyTable("Index", "Name", "Port", "DataDir", "Status", "Service");
        // The Index column is 1-based: the third instance in the list (i = 2) is shown as 3.
        for (int i = 0; i < instances.size(); i++) {
            PersistenceInstance instance = instances.get(i);
            // Status is the enum constant name in lower case; for example, START prints as start.
            String status = instance.getStatus().name().toLowerCase();
            String service = instance.isService() ? "yes" : "no";
            table.addRow(String.valueOf(i + 1),instance.getInstanceName(), instance.getPort(), instance.getDataDirectory(), status, service);
        }

        PrintUtils.print(table.toString());
        SelectListGuideItem<PersistenceInstance> selectListItem = new SelectListGuideItem<>(CLIResourceBundleUtils.getI18nStr("INSTANCE.REMOVE.TIP"), instances);
        PersistenceInstance instance = selectListItem.show(true);
        dropParams.setInstanceName(instance.getInstanceName());
        dropParams.setDataDir(instance.getDataDirectory());
        String tipMsg = "";
        // A running instance gets its own confirmation text. Both texts take the instance name
        // through String.format.
        if (InstanceStatusEnum.START.equals(instance.getStatus())) {
            tipMsg = String.format(CLIResourceBundleUtils.getI18nStr("INSTANCE.REMOVE.START.CONFIRM"), instance.getInstanceName());
        } else {
            tipMsg = String.format(CLIResourceBundleUtils.getI18nStr("INSTANCE.REMOVE.CONFIRM"), instance.getInstanceName());
        }
        ConfirmGuideItem confirmRemoveItem = new ConfirmGuideItem(tipMsg);
        boolean isRemove = confirmRemoveItem.show(true);
        if (isRemove) {
            // A registered service on a non-Windows system is not removed by the guide itself: the
            // manager returns a shell command that the user must run before the drop. On Windows,
            // or when the instance is not a service, the drop runs right after confirmation.
            if (instance.isService() && !SystemUtils.isWindowsSystem()) {
                ServiceInstanceParams serviceParams = new ServiceInstanceParams();
                serviceParams.setInstanceName(instance.getInstanceName());
                serviceParams.setDataDir(instance.getDataDirectory());
                // The result of unServiceDbInstance is checked first and then used as the source of
                // the command text printed below.
                ManagerDataResult<InstanceServiceData> dropResult = instanceManager.unServiceDbInstance(serviceParams);
                if (!dropResult.isSuccess()) {
                    PrintUtils.printlnI18nKey("INSTANCE.REMOVE.FAILED");
                    PrintUtils.println(dropResult.getMsg());
                    showContinueGuideItem();
                    return;
                }
                PrintUtils.printlnI18nKey("INSTANCE.REMOVE.LINUX_SERVICE.CONFIRM");
                PrintUtils.println(dropResult.getData().getUnixDeleteServiceCmd());
                PrintUtils.printLineBreak();
                ConfirmGuideItem confirmExecItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.REMOVE.LINUX_SERVICE.EXEC.CONFIRM"));
                boolean isExec = confirmExecItem.show(true);
                // This is checked against the data directory, so the loop below ends as soon as
                // the service is actually gone.
                boolean isService = instanceManager.isServiceDbInstance(instance.getDataDirectory());
                // keep asking while the user confirms but the service is still registered
                while (isExec && isService) {
                    // Each pass prints the same command again with a stronger warning and asks
                    // again. Answering no leaves isExec false and skips the drop.
                    PrintUtils.printlnI18nKey("INSTANCE.FORCE.REMOVE.LINUX_SERVICE.CONFIRM");
                    PrintUtils.println(dropResult.getData().getUnixDeleteServiceCmd());
                    PrintUtils.printLineBreak();
                    isExec = confirmExecItem.show(true);
                    isService = instanceManager.isServiceDbInstance(instance.getDataDirectory());
                }
                // Reaching here with isExec true means the last check found no service registered,
                // so the instance is dropped.
                if (isExec) {
                    deleteInstance();
                }
            } else {
                deleteInstance();
            }
        }
        showContinueGuideItem();
    }

    /**
     * Drops the instance described by dropParams, streaming progress through the inherited
     * printProcess callback and passing a no-op for the second callback. It then prints the
     * success key, or the failure key followed by the manager's message.
     */
    public void deleteInstance() {
        ManagerDataResult<InstanceResultData> dropResult = instanceManager.dropDbInstance(dropParams, this::printProcess, o->{});
        PrintUtils.printLineBreak();
        if (dropResult.isSuccess()) {
            PrintUtils.printlnI18nKey("INSTANCE.REMOVE.SUCCESS");
        } else {
            PrintUtils.printlnI18nKey("INSTANCE.REMOVE.FAILED");
            PrintUtils.println(dropResult.getMsg());
        }
    }
}
