/*
 * A saved securecmdd node together with its live status, as the node list shows it.
 */
package com.mirozo.console.cbb.securecmdd.model;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.securecmdd.persistence.SecurecmddPersistenceObject;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * scmdd 节点详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SecurecmddDetail extends SecurecmddPersistenceObject {

    /**
     * 运行状态
     */
    private InstanceStatusEnum status;
}
