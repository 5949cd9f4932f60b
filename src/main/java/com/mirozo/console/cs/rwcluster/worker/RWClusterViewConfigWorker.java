/*
 * Fetches the configuration detail of a cluster in the background by passing its id to HaManager
 * and returning its result. No loading text is overridden here, so that text comes from the base
 * worker.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 获取集群配置
 */
public class RWClusterViewConfigWorker extends AbstractWorker {
  private final RWClusterInfo clusterInfo;

  public RWClusterViewConfigWorker(RWClusterInfo clusterInfo) {
    this.clusterInfo = clusterInfo;
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    return haManager.getRWClusterConfigDetail(clusterInfo.getClusterId());
  }
}
