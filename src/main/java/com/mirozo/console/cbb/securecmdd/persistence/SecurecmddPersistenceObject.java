/*
 * The saved record of one deployed or registered securecmdd node: its address, login user, ports,
 * directories, how it came under management and a remark.
 */
package com.mirozo.console.cbb.securecmdd.persistence;

import com.mirozo.console.cbb.common.persistence.PersistenceObject;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * scmdd 持久化对象
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SecurecmddPersistenceObject extends PersistenceObject {
    private String ip;
    private String host;
    private String user;
    private int sshPort;
    private int scmdPort;
    private String deployDir;
    private String binDir;
    /**
     * @see com.mirozo.console.cbb.securecmdd.enums.FromTypeEnum
     */
    private String fromType;
    private String remark;
}
