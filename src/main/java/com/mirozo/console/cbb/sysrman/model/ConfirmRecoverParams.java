/*
 * Holds what confirming a recovery needs: the instance or cluster it runs on and the database
 * login used to resume replay.
 */
package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.model.InstanceTypeEnum;
import lombok.Data;

// 确认恢复参数
@Data
public class ConfirmRecoverParams {
    private String instanceId;
    private InstanceTypeEnum instanceType;
    private String user;
    private String password;
}
