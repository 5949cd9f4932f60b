/*
 * Shared base for the sub-guides: it holds the app arguments and the guide that opened it, prints
 * progress lines for action logs, and offers a continue prompt after an operation. That prompt
 * either reopens the parent, exits the process, or runs the subclass's show again, each by a
 * nested call rather than a return.
 */
package com.mirozo.console.cli.guide;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cli.guide.item.ContinueEnum;
import com.mirozo.console.cli.guide.item.ContinueGuideItem;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import com.mirozo.console.cli.utils.PrintUtils;

public abstract class AbstractGuide implements Guide {

    protected final AppArgs appArgs;

    protected final Guide parent;


    public AbstractGuide(AppArgs appArgs, Guide parent) {
        this.appArgs = appArgs;
        this.parent = parent;
    }

    /**
     * Prints the action's name followed by a localized doing, success or failed suffix; any other
     * status prints nothing.
     */
    protected void printProcess(ActionLog action) {
        switch (action.getStatus()) {
            case STARTED:
                PrintUtils.println(action.getActionEnum().getName() +
                        CLIResourceBundleUtils.getI18nStr("COMMON.PROCESS.DOING"));
                break;
            case SUCCESS:
                PrintUtils.println(action.getActionEnum().getName() +
                        CLIResourceBundleUtils.getI18nStr("COMMON.PROCESS.SUCCESS"));
                break;
            case FAILED:
                PrintUtils.println(action.getActionEnum().getName() +
                        CLIResourceBundleUtils.getI18nStr("COMMON.PROCESS.FAILED"));
                break;
            default:
                break;

        }
    }


    protected void exit() {
        System.exit(0);
    }

    /**
     * With a null parent nothing is shown, so the prompt flow simply returns to the caller.
     */
    protected void backHome() {
        if (parent != null) {
            parent.show();
        }
    }

    /**
     * Re-enters the subclass's own show, so the same guide starts over from its first step.
     */
    protected void redo() {
        show();
    }

    protected void showContinueGuideItem() {
        //继续判断
        ContinueGuideItem continueItem = new ContinueGuideItem();
        ContinueEnum continueEnum = continueItem.show(true);
        // BACK and EXIT are handled explicitly; any other choice falls to default and repeats this
        // guide.
        switch (continueEnum) {
            case BACK:
                backHome();
                break;
            case EXIT:
                exit();
                break;
            default:
                redo();
                break;
        }
    }


}
