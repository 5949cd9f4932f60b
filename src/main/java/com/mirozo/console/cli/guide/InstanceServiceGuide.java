/*
 * Lets the user toggle whether one database instance is registered as an operating-system service.
 * show() lists the instances, takes a selection, and copies its name and data directory into the
 * instanceParams field. It then offers removal if the instance is already a service, or
 * registration if it is not. The InstanceManager bean does the work through unServiceDbInstance or
 * serviceDbInstance. On Windows the guide reports the outcome directly, while elsewhere it prints
 * the command text the manager returns.
 */
package com.mirozo.console.cli.guide;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.InstanceServiceData;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cli.guide.item.ConfirmGuideItem;
import com.mirozo.console.cli.guide.item.SelectListGuideItem;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import com.mirozo.console.cli.utils.PrettyTable;
import com.mirozo.console.cli.utils.PrintUtils;

import java.util.List;

public class InstanceServiceGuide extends AbstractGuide implements Guide {
    /**
     * The same object is used for whichever branch runs; it is set from the selected instance
     * before either manager call.
     */
    private final ServiceInstanceParams instanceParams = new ServiceInstanceParams();
    private final InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);

    public InstanceServiceGuide(AppArgs appArgs, Guide parent) {
        super(appArgs, parent);
    }

    @Override
    public void show() {
        PrintUtils.printGuideTitle("OPERATE_ENUM.SERVICE");
        List<PersistenceInstance> instances = instanceManager.getDbInstances();
        if (instances.isEmpty()) {
            PrintUtils.printlnI18nKey("COMMON.TEXT.NO_DATA");
            showContinueGuideItem();
            return;
        }
        // The table has no Status column; only the service flag is used below to choose the
        // action.
        PrettyTable table = new PrettyTable("Index", "Name", "Port", "DataDir", "Service", "ServiceName");
        for (int i = 0; i < instances.size(); i++) {
            PersistenceInstance instance = instances.get(i);
            String service = instance.isService() ? "yes" : "no";
            table.addRow(String.valueOf(i + 1), instance.getInstanceName(), instance.getPort(), instance.getDataDirectory(), service, instance.getServiceName());
        }
        PrintUtils.print(table.toString());
        if (instances.isEmpty()) {
            return;
        }
        SelectListGuideItem<PersistenceInstance> selectListItem = new SelectListGuideItem<>(CLIResourceBundleUtils.getI18nStr("INSTANCE.SERVICE.TIP"), instances);
        PersistenceInstance instance = selectListItem.show(true);
        instanceParams.setInstanceName(instance.getInstanceName());
        instanceParams.setDataDir(instance.getDataDirectory());
        // The prompt always offers the opposite of the current state: an instance that is a
        // service can only be unregistered here, and one that is not can only be registered.
        if (instance.isService()) {
            ConfirmGuideItem confirmStopItem = new ConfirmGuideItem(String.format(CLIResourceBundleUtils.getI18nStr("INSTANCE.SERVICE.DELETE.CONFIRM"), instance.getInstanceName()));
            boolean isDelete = confirmStopItem.show(true);
            if (isDelete) {
                // The in-progress message is printed only on Windows, matching the branch below
                // that reports a completed removal there.
                if (SystemUtils.isWindowsSystem()) {
                    PrintUtils.printlnI18nKey("INSTANCE.SERVICE.DELETE.DOING");
                }
                ManagerDataResult<InstanceServiceData> deleteResult = instanceManager.unServiceDbInstance(instanceParams);
                // Read before the success check, but used only on the non-Windows success path.
                InstanceServiceData resultData = deleteResult.getData();
                if (deleteResult.isSuccess()) {
                    if (SystemUtils.isWindowsSystem()) {
                        PrintUtils.printlnI18nKey("INSTANCE.SERVICE.DELETE.SUCCESS");
                    } else {
                        // Outside Windows, a successful call yields a removal command, which is
                        // printed under a title.
                        PrintUtils.printlnI18nKey("INSTANCE.SERVICE.DELETE.LINUX_TITLE");
                        PrintUtils.print(resultData.getUnixDeleteServiceCmd());
                    }
                } else {
                    // On failure, the manager's message is shown on the line after the failure
                    // key.
                    PrintUtils.printlnI18nKey("INSTANCE.SERVICE.DELETE.FAILED");
                    PrintUtils.println(deleteResult.getMsg());
                }
            }
        } else {
            ConfirmGuideItem confirmStartItem = new ConfirmGuideItem(String.format(CLIResourceBundleUtils.getI18nStr("INSTANCE.SERVICE.ADD.CONFIRM"), instance.getInstanceName()));
            boolean isAdd = confirmStartItem.show(true);
            if (isAdd) {
                // Registration mirrors removal: the same Windows-only progress and success lines,
                // and a command from getUnixAddServiceCmd elsewhere.
                if (SystemUtils.isWindowsSystem()) {
                    PrintUtils.printlnI18nKey("INSTANCE.SERVICE.ADD.DOING");
                }
                ManagerDataResult<InstanceServiceData> addResult = instanceManager.serviceDbInstance(instanceParams);
                InstanceServiceData resultData = addResult.getData();
                if (addResult.isSuccess()) {
                    if (SystemUtils.isWindowsSystem()) {
                        PrintUtils.printlnI18nKey("INSTANCE.SERVICE.ADD.SUCCESS");
                    } else {
                        PrintUtils.printlnI18nKey("INSTANCE.SERVICE.ADD.LINUX_TITLE");
                        PrintUtils.print(resultData.getUnixAddServiceCmd());
                    }
                } else {
                    PrintUtils.printlnI18nKey("INSTANCE.SERVICE.ADD.FAILED");
                    PrintUtils.println(addResult.getMsg());
                }
            }


        }
        // This line break ends the command text, which is printed with print rather than println.
        PrintUtils.printLineBreak();
        showContinueGuideItem();
    }
}
