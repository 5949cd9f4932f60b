/*
 * Looks up a securecmdd directory by passing the given parameters to the SecurecmddManager bean.
 * It returns the manager's result unchanged, adds no result handling and passes no progress
 * consumer.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.FindSecurecmddDirParams;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 查找securecmdd目录
 *
 */
public class FindSecurecmddDirWorker extends AbstractWorker {

    private FindSecurecmddDirParams params;

    public FindSecurecmddDirWorker(FindSecurecmddDirParams params) {
        this.params = params;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        return securecmddManager.findSecurecmddDir(params);
    }
}
