/*
 * Fetches the detail of one node of a cluster in the background. The cluster info supplies the
 * cluster id and the node supplies the node id. Both ids are passed to HaManager, whose result is
 * returned unchanged while the loading text is shown.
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
 * 获取集群节点详情
 */
public class RWClusterViewNodeDetailWorker extends AbstractWorker {
  private final RWClusterInfo clusterInfo;
  private final RWClusterNode clusterNode;

  public RWClusterViewNodeDetailWorker(RWClusterInfo clusterInfo,
      RWClusterNode clusterNode) {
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
    // Both the cluster info and the node must be non-null, since each is dereferenced here.
    return haManager.getRWClusterNodeInfo(clusterInfo.getClusterId(), clusterNode.getNodeId());
  }
}
