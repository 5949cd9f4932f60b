/*
 * Table options plus a Lombok-accessed flag that controls the change-MAC action column.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.swing.table.TableOptions;

import lombok.Data;

@Data
public class OnLineAuthTableOptions extends TableOptions {

    private boolean showChangeMacBtn;
}
