/*
 * Re-checks a saved securecmdd node by id through the SecurecmddManager bean, then looks at the
 * returned check items. The first failed item, if any, goes to the optional error callback and is
 * shown in an error dialog. The boolean returned reports whether every item passed.
 */
package com.mirozo.console.cs.securecmdd.worker;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.worker.AbstractWorker;
import com.mirozo.swing.dialog.ErrorDialog;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.function.Consumer;

/**
 * 检查已保存的securecmdd
 *
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class CheckSavedSecurecmddWorker extends AbstractWorker {

    private final String nodeId;
    /**
     * May stay null; a failed check is still shown in the error dialog.
     */
    private Consumer<Object> checkErrorCallback;

    public CheckSavedSecurecmddWorker(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    protected ManagerResult process() {
        // The bean is looked up on each process() call rather than at construction.
        SecurecmddManager securecmddManager = SpringUtils.getBean(SecurecmddManager.class);
        return securecmddManager.checkSavedSecurecmdd(nodeId);
    }

    @Override
    protected boolean handleResult(ManagerResult result) {
        // Unchecked cast: the result from checkSavedSecurecmdd is treated as a data result holding
        // the list of check items.
        ManagerDataResult<List<CheckItem>> dataResult = (ManagerDataResult<List<CheckItem>>) result;

        // Only the first failure is reported; an empty list leaves errorItem null, so the check
        // counts as passed.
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
