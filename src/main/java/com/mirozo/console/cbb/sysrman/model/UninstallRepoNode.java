/*
 * Names a saved repository node to uninstall by its record id, with the SSH password needed for
 * SSH nodes.
 */
package com.mirozo.console.cbb.sysrman.model;

import lombok.Data;

// 卸载备份节点实体
@Data
public class UninstallRepoNode {
    private String id;
    private String sshPassword;
}
