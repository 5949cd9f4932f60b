/*
 * Runs a password change for a read-write splitting cluster as a background worker. The parameters
 * given to the constructor go to HaManager unchanged, and the manager's result is returned as is.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterChagenPasswordParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 改变读写分离集群的密码
 */
public class RWClusterChangePasswordActionWorker extends AbstractWorker {
  private final RWClusterChagenPasswordParams params;

  public RWClusterChangePasswordActionWorker(RWClusterChagenPasswordParams params) {
    this.params = params;
  }

  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHANGE");
  }

  @Override
  protected ManagerResult process() {
    // HaManager is fetched from the Spring context each time process() runs, and the params object
    // is passed as given with no checks here.
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    return haManager.changePasswordRWCluster(params);
  }
}
