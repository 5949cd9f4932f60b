/*
 * Toggles automatic management of a cluster between paused and resumed in the background. The
 * cluster's current auto status chooses the direction: a paused cluster is resumed and any other
 * status is paused. The dry-run flag and a progress callback to publish are passed through to
 * HaManager.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.RwClusterAutoStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractActionWorker;

/**
 * 集群操作恢复和暂停
 */
public class RWClusterPauseAndUnpauseActionWorker extends AbstractActionWorker {
  private final RWClusterInfo clusterInfo;
  private final boolean isDryRun;

  public RWClusterPauseAndUnpauseActionWorker(RWClusterInfo clusterInfo, boolean isDryRun) {
    this.clusterInfo = clusterInfo;
    this.isDryRun = isDryRun;
  }

  /**
   * True only for a non-null info whose auto status equals PAUSE. Every other status counts as not
   * paused and leads to a pause call.
   */
  private boolean isPause(RWClusterInfo clusterInfo) {
    return clusterInfo != null && clusterInfo.getAutoStatus().equals(RwClusterAutoStatusEnum.PAUSE);
  }


  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PAUSE");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    String clusterId = clusterInfo.getClusterId();
    return isPause(clusterInfo) ? haManager.unpauseAuto(clusterId, isDryRun, message -> publish(message))
        : haManager.pauseAuto(clusterId, isDryRun, message -> publish(message));
  }
}
