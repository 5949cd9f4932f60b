/*
 * Old and new name for renaming a registered instance.
 */
package com.mirozo.console.cbb.instance.model;

import lombok.Data;

@Data
public class UpdateInstanceNameParams {
    private String oldInstanceName;

    private String newInstanceName;
}
