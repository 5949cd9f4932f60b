/*
 * Bundles a stored cluster record with its repmgr and esrep configuration objects. The
 * all-arguments constructor takes them in field order and leaves no no-argument constructor.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RWClusterConfigDetail {

    private PersistenceClusterInfo clusterInfo;

    private RepmgrConfigConf repmgrConfigConf;

    private RepmgrConf repmgrConf;

    private EsRepConf esRepConf;
}
