/*
 * Mirror of one parameter table row: parameter name, entered value and allowed range.
 */
package com.mirozo.console.cs.common.widgets.paramsTable.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ParamsTableData {

    private String name;

    private String value;

    private String range;
}
