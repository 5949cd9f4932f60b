/*
 * Prints a read-only table of every registered database instance, taken from the InstanceManager
 * bean, and then hands control to showContinueGuideItem(). Unlike the other instance guides, it
 * asks for no selection and changes nothing.
 */
package com.mirozo.console.cli.guide;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cli.utils.PrettyTable;
import com.mirozo.console.cli.utils.PrintUtils;

import java.util.List;

public class InstanceListGuide extends AbstractGuide implements Guide {
    private final InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);

    public InstanceListGuide(AppArgs appArgs, Guide parent) {
        super(appArgs, parent);
    }

    @Override
    public void show() {
        PrintUtils.printGuideTitle("OPERATE_ENUM.VIEW");
        List<PersistenceInstance> instances = instanceManager.getDbInstances();
        // An empty list prints a no-data message and skips the table.
        if (instances.isEmpty()) {
            PrintUtils.printlnI18nKey("COMMON.TEXT.NO_DATA");
            showContinueGuideItem();
            return;
        }
        PrettyTable table = new PrettyTable("Index", "Name", "Port","DbMode", "DataDir", "Status", "Service", "ServiceName");
        // Index is 1-based, Status is the enum name in lower case (for example, START shows as
        // start), and DbMode appears only in this table among the instance guides.
        for (int i = 0; i < instances.size(); i++) {
            PersistenceInstance instance = instances.get(i);
            String status = instance.getStatus().name().toLowerCase();
            String service = instance.isService() ? "yes" : "no";
            table.addRow(String.valueOf(i + 1),instance.getInstanceName(), instance.getPort(), instance.getDbMode(), instance.getDataDirectory(), status, service, instance.getServiceName());
        }
        PrintUtils.println(table.toString());
        showContinueGuideItem();
    }
}
