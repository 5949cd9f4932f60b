/*
 * Registers a securecmdd that is already running by passing the given parameters to the
 * SecurecmddManager bean, and returns its result unchanged.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.RegisterSecurecmddParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 纳管securecmdd
 *
 */
public class RegisterSecurecmddWorker extends AbstractWorker {

    private final RegisterSecurecmddParams params;

    public RegisterSecurecmddWorker(RegisterSecurecmddParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        return securecmddManager.register(params);
    }
}
