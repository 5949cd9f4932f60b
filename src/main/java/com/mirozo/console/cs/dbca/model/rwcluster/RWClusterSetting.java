/*
 * Keeps the node connect timeout, starting from DefaultValue, that the cluster models write onto
 * their nodes.
 */
package com.mirozo.console.cs.dbca.model.rwcluster;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import lombok.Data;

@Data
public class RWClusterSetting {

    /**
     * 连接超时时间
     */
    public static int CONNECT_TIMEOUT = DefaultValue.CONNECT_TIMEOUT;
}
