/*
 * Tracks failed instance operations per data directory, so a later run can detect and clean up a
 * half-finished create, update, drop or register.
 */
package com.mirozo.console.cbb.instance.exception;

import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.exception.model.FailureInfo;

import java.util.Optional;

public interface InstanceExceptionHandler {
 
    Optional<FailureInfo> getInstanceFailureInfo(String dataDir, OperateEnum operateType);
 
    boolean isFailedDataDir(String dataDir);
 
    /**
     * True when a failure record exists for exactly this data directory and operation type.
     */
    boolean isFailedInstance(String dataDir, OperateEnum operateType);
 
    void saveInstanceFailureInfo(String dataDir, OperateEnum operateType);

    void removeInstanceFailureInfo(String dataDir, OperateEnum operateType);
   
}
