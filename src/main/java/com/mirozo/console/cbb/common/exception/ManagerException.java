/*
 * A checked exception that carries an error code and, optionally, detail text or an action enum
 * beside its message. The one-argument constructor sets the code to "SYSTEM_ERROR". The action is
 * the only field that can change after construction.
 */
package com.mirozo.console.cbb.common.exception;

import com.mirozo.console.cbb.common.action.IActionEnum;

public class ManagerException extends Exception {
    private String errorCode;

    private IActionEnum errorAction;

    private String detail;

    public ManagerException(String message) {
        this("SYSTEM_ERROR", message);
    }

    public ManagerException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The detail field holds raw cause or error output, kept apart from the readable message.
     * ExecResultHandler.handle fills it this way.
     */
    public ManagerException(String errorCode, String message, String detail) {
        super(message);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public ManagerException(String errorCode, String message, IActionEnum errorAction) {
        super(message);
        this.errorCode = errorCode;
        this.errorAction = errorAction;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public IActionEnum getErrorAction() {
        return errorAction;
    }

    /**
     * This lets a catcher attach an action after the exception has been created.
     */
    public void setErrorAction(IActionEnum errorAction) {
        this.errorAction = errorAction;
    }

    public String getDetail() {
        return detail;
    }
}
