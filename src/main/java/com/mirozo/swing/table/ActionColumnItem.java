package com.mirozo.swing.table;

import java.util.function.Consumer;

/**
 * One action link in a table action column: its title and a callback given the clicked row index.
 */
public class ActionColumnItem {
    private String actionTitle;
    private Consumer<Integer> clickCallback;

    public ActionColumnItem(String actionTitle, Consumer<Integer> clickCallback) {
        this.actionTitle = actionTitle;
        this.clickCallback = clickCallback;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public Consumer<Integer> getClickCallback() {
        return clickCallback;
    }
}
