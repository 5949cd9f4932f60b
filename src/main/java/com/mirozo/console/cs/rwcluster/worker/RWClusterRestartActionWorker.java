/*
 * Restarts a cluster in the background. The worker reads the cluster id, asks HaManager to restart
 * it and forwards each progress message the manager reports to the inherited publish method, then
 * returns the manager's result unchanged.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 集群操作重启
 */
public class RWClusterRestartActionWorker extends AbstractActionWorker {
  private final RWClusterInfo clusterInfo;

  public RWClusterRestartActionWorker(RWClusterInfo clusterInfo) {
    this.clusterInfo = clusterInfo;
  }

  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.RESTART");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    String clusterId = clusterInfo.getClusterId();
    // The lambda lets HaManager hand each message it produces to this worker's publish.
    return haManager.restartRWCluster(clusterId, message -> publish(message));
  }
}
