/*
 * One configuration parameter of an extension: its key, value type, the input control used to edit
 * it, a description, whether the value is written in quotes, its default and current values, an
 * optional range and, for select inputs, the options.
 */
package com.mirozo.console.cbb.instance.extension.model;

import lombok.Data;

@Data
public class ExtensionParam {
    private String key;

    private String type;

    private String inputType;

    private String description;

    private Boolean includeQuotes;

    private Object defaultValue;

    private Object value;

    private Object min;

    private Object max;

    private Object[] options;
}
