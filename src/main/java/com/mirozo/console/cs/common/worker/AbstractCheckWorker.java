/*
 * Runs a check task whose result is a list of check items and accepts it only when every item
 * succeeded. The first failing item is shown in an error dialog and passed to an optional
 * callback. Returning false stops AbstractWorker.done from calling successCallback.
 */
package com.mirozo.console.cs.common.worker;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.swing.dialog.ErrorDialog;

import java.util.List;
import java.util.function.Consumer;

/**
 * 检查工作线程
 */
public abstract class AbstractCheckWorker extends AbstractWorker {

    /**
     * Called with the first failing item, after its error dialog has been shown.
     */
    protected Consumer<CheckItem> checkFailedCallback;


    @Override
    protected String getLoadingText() {
        return "检查中";
    }

    @Override
    protected boolean handleResult(ManagerResult result) {
        // The cast assumes process() returned a ManagerDataResult holding a List<CheckItem>. Any
        // other type, or null data, throws inside done() and ends up in its system-error branch.
        ManagerDataResult<List<CheckItem>> dataResult = (ManagerDataResult<List<CheckItem>>) result;
        // Only the first failure is reported. With items [ok, failA, failB], only failA is shown
        // and passed to the callback.
        CheckItem errorItem = dataResult.getData().stream().filter(item -> !item.isSuccess()).findFirst().orElse(null);
        if(errorItem != null) {
            ErrorDialog.error(KConsoleGUI.getCurrentFrame(),errorItem.getKey(),errorItem.getMessage());
            if(checkFailedCallback != null) {
                checkFailedCallback.accept(errorItem);
            }
        }
        // An empty list has no failures, so it counts as passing.
        return errorItem == null;
    }

    public void setCheckFailedCallback(Consumer<CheckItem> checkFailedCallback) {
        this.checkFailedCallback = checkFailedCallback;
    }
}
