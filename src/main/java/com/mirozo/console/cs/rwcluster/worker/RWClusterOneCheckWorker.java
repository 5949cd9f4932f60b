/*
 * Runs the one-click check of a cluster in the background. Only the cluster id is passed to
 * HaManager, and each progress message the manager emits is forwarded to the inherited publish
 * method; the manager's result is returned unchanged.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 集群操作一键检查
 */
public class RWClusterOneCheckWorker extends AbstractActionWorker {
  private final RWClusterInfo clusterInfo;

  public RWClusterOneCheckWorker(RWClusterInfo clusterInfo) {
    this.clusterInfo = clusterInfo;
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    return haManager.oneCheckRWCluster(clusterInfo.getClusterId(), message -> publish(message));
  }
}
