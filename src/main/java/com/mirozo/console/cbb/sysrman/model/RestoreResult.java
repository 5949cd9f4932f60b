/*
 * Carries the instance status reported after a restore; Lombok generates accessors plus empty and
 * all-field constructors.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RestoreResult {
    /**
     * 还原后实例状态
     */
    private InstanceStatusEnum instanceStatus;
}
