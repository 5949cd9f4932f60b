/*
 * Carries the cluster id, the superuser name and the passwords for the superuser and esrep.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import lombok.Data;

@Data
public class RWClusterChagenPasswordParams {

    private String clusterId;
    private String superuser;
    private String superPassword;
    private String esrepPassword;
}
