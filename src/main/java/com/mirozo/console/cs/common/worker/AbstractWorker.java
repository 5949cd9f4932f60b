/*
 * Base for background tasks that return a ManagerResult and report back on the Swing event thread.
 * doInBackground turns the loading indicator on and runs the subclass's process(). done then turns
 * it off and takes one of three paths. A failed result shows an error dialog and calls
 * errorCallback. A successful result goes through handleResult and, if that accepts it, calls
 * successCallback. An exception shows a system-error dialog and calls errorCallback with a
 * system-error result.
 */
package com.mirozo.console.cs.common.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.ErrorDialog;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.loading.LoadingData;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

import lombok.Data;

/**
 * 异步任务工作线程
 */
@Data
public abstract class AbstractWorker extends SwingWorker<ManagerResult, Object> {

    /**
     * Optional loading-indicator listener. It is called with true from the worker thread and with
     * false from the event thread.
     */
    protected Consumer<LoadingData> changeLoading;

    /**
     * Runs only for a successful result that handleResult also accepts.
     */
    protected Consumer<ManagerResult> successCallback;

    /**
     * Runs for a failed result and also for an exception.
     */
    protected Consumer<ManagerResult> errorCallback;

    /**
     * 异步任务处理逻辑
     * @return 异步任务结果
     */
    protected abstract ManagerResult process();

    /**
     * 处理错误结果
     * 默认弹窗提示
     * @param result 结果
     */
    protected void dialogErrorResult(ManagerResult result){
        ErrorDialog.error(KConsoleGUI.getCurrentFrame(),result.getErrorCode(),result.getMsg(),result.getDetail());
    }

    /**
     * 处理结果
     * 默认无处理，返回true
     * @param result 结果
     * @return 结果是否通过
     */
    protected boolean handleResult(ManagerResult result) {
        return true;
    }

    /**
     * 获取加载中文本
     * @return 加载文本
     */
    protected String getLoadingText() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.HANDING");
    }

    @Override
    protected ManagerResult doInBackground() throws Exception {
        // 设置了加载回调时开启加载中
        if(changeLoading != null) {
            // This runs on the SwingWorker background thread, not the event thread, so the
            // changeLoading consumer is called from that thread.
            String loadingText = getLoadingText();
            changeLoading.accept(new LoadingData(true, loadingText));
        }
        return process();
    }

    /**
     * 完成后处理内容
     */
    @Override
    protected void done() {
        // 关闭加载中
        if(changeLoading != null) {
            // Closing the indicator first ensures it is hidden before any dialog opens or any
            // callback runs, whatever the outcome.
            changeLoading.accept(new LoadingData(false,""));
        }
        try {
            // get() rethrows an exception from process() wrapped in an ExecutionException, so the
            // catch below handles it. A null result fails at isSuccess and takes the same path.
            ManagerResult result = get();
            if(!result.isSuccess()) {
                dialogErrorResult(result);
                if(errorCallback!=null){
                    errorCallback.accept(result);
                }
                // A failed result never reaches handleResult or successCallback.
                return;
            }
            // Subclasses can reject a result that succeeded at the server by returning false,
            // which silently skips successCallback.
            boolean isValid = handleResult(result);
            if(isValid && successCallback!=null) {
                successCallback.accept(result);
            }
        } catch (Exception e) {
            // The dialog text is the localized system-error label, then a colon, then the
            // exception message.
            KDialog.error(KConsoleGUI.getCurrentFrame(),String.format("%s:%s", KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.SYSTEM_ERROR"),e.getMessage()));
            if(errorCallback!=null){
                errorCallback.accept(ManagerResult.systemError(e.getMessage()));
            }
        }
    }
}
