/*
 * Starts or stops a cluster in the background, depending on whether its info says it is running.
 * The same isRunning flag picks both the loading text and the HaManager call. A running cluster
 * shows the stopping text and is stopped, and a stopped one shows the starting text and is
 * started; progress messages go to publish.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 集群操作启动和停止
 */
public class RWClusterStartAndStopActionWorker extends AbstractActionWorker {
  private final RWClusterInfo clusterInfo;

  public RWClusterStartAndStopActionWorker(RWClusterInfo clusterInfo) {
    this.clusterInfo = clusterInfo;
  }

  @Override
  protected String getLoadingText() {
    return clusterInfo.isRunning() ? KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STOPPING")
        : KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STARTING");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    String clusterId = clusterInfo.getClusterId();
    return clusterInfo.isRunning() ? haManager.stopRWCluster(clusterId, message -> publish(message))
        : haManager.startRWCluster(clusterId, message -> publish(message));
  }
}
