/*
 * Record of a failed instance operation, kept as JSON in the data directory: the operation type
 * and the formatted time it failed.
 */
package com.mirozo.console.cbb.instance.exception.model;

import com.mirozo.console.cbb.instance.enums.OperateEnum;

import lombok.Data;

@Data
public class FailureInfo {
    private OperateEnum operateType;

    private String time;
}
