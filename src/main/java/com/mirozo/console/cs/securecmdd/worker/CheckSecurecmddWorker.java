/*
 * Checks securecmdd deployment parameters through the SecurecmddManager's checkDeploy. It scans
 * the returned check items for the first one that failed, passes that item to the optional error
 * callback and shows it in an error dialog. It returns true only when no item failed.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.DeploySecurecmddParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.worker.AbstractWorker;
import com.mirozo.swing.dialog.ErrorDialog;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.function.Consumer;

/**
 * 检查securecmdd
 *
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class CheckSecurecmddWorker extends AbstractWorker {

    /**
     * Deployment parameters under check; DeploySecurecmddWorker takes the same type.
     */
    private final DeploySecurecmddParams securecmddNode;
    /**
     * Receives the failed CheckItem before the error dialog appears; may be left null.
     */
    private Consumer<Object> checkErrorCallback;

    public CheckSecurecmddWorker(DeploySecurecmddParams securecmddNode) {
        this.securecmddNode = securecmddNode;
    }

    @Override
    protected ManagerResult process() {
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        return securecmddManager.checkDeploy(securecmddNode);
    }

    @Override
    protected boolean handleResult(ManagerResult result) {
        ManagerDataResult<List<CheckItem>> dataResult = (ManagerDataResult<List<CheckItem>>) result;
        // For items [ok, fail A, fail B], only A is passed on and shown, and the method returns
        // false; with no failures it returns true.
        CheckItem errorItem = dataResult.getData().stream().filter(s -> !s.isSuccess()).findFirst().orElse(null);
        if (errorItem != null) {
            if (checkErrorCallback != null) {
                checkErrorCallback.accept(errorItem);
            }
            ErrorDialog.error(KConsoleGUI.getCurrentFrame(), errorItem.getKey(), errorItem.getMessage());
        }
        return (errorItem == null);
    }
}
