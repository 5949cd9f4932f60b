/*
 * One server setting as listed by the server's settings view: name, default value, unit, category,
 * short description, value type, numeric range and, for enum settings, the allowed values. JSON
 * keys follow the view's column names.
 */
package com.mirozo.console.cbb.instance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class KesSetting {
    private String name;

    private String setting;

    private String unit;

    private String category;

    @JsonProperty("short_desc")
    private String shortDesc;

    private String vartype;

    @JsonProperty("min_val")
    private String minVal;

    @JsonProperty("max_val")
    private String maxVal;

    private String[] enumvals;

    public boolean isEnumType() {
        return "enum".equals(vartype);
    }

    public boolean isBoolType() {
        return "bool".equals(vartype);
    }
}
