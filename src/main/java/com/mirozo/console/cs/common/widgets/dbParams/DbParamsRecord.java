/*
 * One database configuration parameter as shown by DbParamsList: its key, type, input type, current
 * and default values, options, description, range, quoting and option value.
 */
package com.mirozo.console.cs.common.widgets.dbParams;

import lombok.Data;

@Data
public class DbParamsRecord {

    private String key;

    private String type;

    private String inputType;

    private Object value;

    private Object defaultValue;

    private String[] options;

    private String description;

    private Object min;

    private Object max;

    private boolean includeQuotes;

    private String optionValue;
}
