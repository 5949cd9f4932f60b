/*
 * Removes a cluster in the background by passing its id to HaManager and returning the manager's
 * result as is. The deleting message is shown as loading text while it runs.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 集群操作移除集群
 */
public class RWClusterRemoveActionWorker extends AbstractWorker {
  private final RWClusterInfo clusterInfo;

  public RWClusterRemoveActionWorker(RWClusterInfo clusterInfo) {
    this.clusterInfo = clusterInfo;
  }

  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETING");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    // Only the id is read from the cluster info, so no other field of it affects the removal.
    return haManager.removeRWClusterById(clusterInfo.getClusterId());
  }
}
