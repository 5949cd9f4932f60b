/*
 * Progress state of a menu entry: UNDO not reached, DOING current, DONE passed.
 */
package com.mirozo.swing.layout.menu;

public enum MenuItemStatus {
    UNDO, DOING, DONE
}
