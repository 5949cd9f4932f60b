/*
 * Reads the current value of one remote parameter of a cluster in the background. The parameter's
 * configuration file name picks the HaManager lookup: kingbase.conf goes to the database parameter
 * read and repmgr.conf to the cluster-management parameter read.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

/**
 * 读写分离集群获取参数值
 */
public class RWClusterGetParamValueActionWorker extends AbstractWorker {
  private final String clusterId;
  private final RWClusterParam param;

  public RWClusterGetParamValueActionWorker(String clusterId, RWClusterParam param) {
    this.clusterId = clusterId;
    this.param = param;
  }

  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    // Stays null when the file name matches neither case, so process() then returns null rather
    // than a ManagerResult, and callers must allow for that.
    ManagerResult result = null;
    switch (param.getConfigFile()) {
    case "kingbase.conf":
      // 数据库参数
      result = haManager.getRemoteDatabaseParam(clusterId, param.getParamName());
      break;
    case "repmgr.conf":
      // 集群管理参数
      result = haManager.getRemoteClusterParam(clusterId, param.getParamName());
      break;
    default:
      break;
    }
    return result;
  }
}
