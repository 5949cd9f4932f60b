/*
 * The saved record of one deployed repository node: its address, login user, connection type and
 * port, and the Server directory deployed on it.
 */
package com.mirozo.console.cbb.sysrman.persistence;

import com.mirozo.console.cbb.common.persistence.PersistenceObject;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * repo node持久化对象
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RepoNodePersistenceObject extends PersistenceObject {
    private String ip;
    private String host;
    private String user;
    /**
     * @see com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum
     */
    private String connectType;
    private int port;
    private String serverDir;
}
