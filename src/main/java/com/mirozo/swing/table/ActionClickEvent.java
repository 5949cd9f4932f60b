package com.mirozo.swing.table;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A synthetic left-button click event that also carries a table row index.
 * ActionTableCellRenderer's action labels read that index to tell their callbacks which row was
 * clicked.
 */
public class ActionClickEvent extends MouseEvent {
    private int rowIndex;

    public ActionClickEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount, boolean popupTrigger, int rowIndex) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);

        this.rowIndex = rowIndex;
    }

    /**
     * Keeps only the point of e. The source is the given component, the time is now, the modifiers
     * are button 1 and the click count is 1.
     */
    public static ActionClickEvent build(JComponent component, MouseEvent e, int rowIndex) {
        return new ActionClickEvent(
                component,
                MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK,
                e.getPoint().x,
                e.getPoint().y,
                1,
                false,
                rowIndex);
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
