/*
 * The fixed set of dialog kinds a SimpleDialogOptions can carry.
 */
package com.mirozo.swing.dialog;

public enum SimpleDialogType {
    INFO,
    SUCCESS,
    ERROR,
    WARNING,
    CONFIRM
}
