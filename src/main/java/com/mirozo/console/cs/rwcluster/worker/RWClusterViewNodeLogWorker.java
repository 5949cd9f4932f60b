/*
 * Reads the log of one cluster node in the background. The cluster id, the node id and a line
 * count are passed to HaManager, and its result is returned. The line count is stored unchanged
 * from the constructor with no range check here, so HaManager decides how zero or negative counts
 * behave.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 获取集群节点日志
 */
public class RWClusterViewNodeLogWorker extends AbstractWorker {
  private final int lineNum;

  private final RWClusterInfo clusterInfo;
  private final RWClusterNode clusterNode;

  public RWClusterViewNodeLogWorker(RWClusterInfo clusterInfo,
      RWClusterNode clusterNode, int lineNum) {
    this.lineNum = lineNum;
    this.clusterInfo = clusterInfo;
    this.clusterNode = clusterNode;
  }

  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    return haManager.getRWClusterNodeLogs(clusterInfo.getClusterId(), clusterNode.getNodeId(),
        lineNum);
  }
}
