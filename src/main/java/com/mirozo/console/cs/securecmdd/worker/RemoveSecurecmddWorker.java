/*
 * Removes a securecmdd entry by id through the SecurecmddManager bean and returns its result as
 * is. Unlike the start, stop and uninstall workers, it extends AbstractWorker and publishes
 * nothing.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 移除securecmdd
 *
 */
public class RemoveSecurecmddWorker extends AbstractWorker {

    private final String id;

    public RemoveSecurecmddWorker(String id) {
        this.id = id;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        return securecmddManager.remove(id);
    }
}
