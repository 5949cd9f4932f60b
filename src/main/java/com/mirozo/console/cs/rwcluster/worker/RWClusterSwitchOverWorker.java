/*
 * Performs a primary-standby switchover of a cluster in the background. The switchover parameters
 * are passed to HaManager as given, and each progress message the manager reports is forwarded to
 * the inherited publish method. The manager's result is returned unchanged.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterSwitchoverParams;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 切换集群主备关系
 */
public class RWClusterSwitchOverWorker extends AbstractActionWorker {
  private final RWClusterSwitchoverParams switchoverParams;

  public RWClusterSwitchOverWorker(RWClusterSwitchoverParams params) {
    this.switchoverParams = params;
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    return haManager.switchoverRWCluster(switchoverParams, message -> publish(message));
  }
}
