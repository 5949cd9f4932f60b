package com.mirozo.swing.table;

/**
 * Cell value that can hide a row's action links.
 */
public class ActionColumnValue {
    private boolean isShow = true;

    public ActionColumnValue(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
