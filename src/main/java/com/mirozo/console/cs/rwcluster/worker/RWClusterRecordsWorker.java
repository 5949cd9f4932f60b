/*
 * Loads the list of all read-write splitting clusters on its own thread. run() turns the loading
 * indicator on, fetches the clusters from HaManager, turns the indicator off and then hands the
 * list to the success callback. Both callbacks are invoked on the thread that executes run().
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.loading.LoadingData;

import java.util.List;
import java.util.function.Consumer;

/**
 * 获取集群信息
 */
public class RWClusterRecordsWorker extends Thread {
  private final Consumer<LoadingData> changeLoading;
  private final Consumer<List<RWClusterInfo>> successCallback;

  public RWClusterRecordsWorker(Consumer<LoadingData> changeLoading,
      Consumer<List<RWClusterInfo>> successCallback) {
    this.changeLoading = changeLoading;
    this.successCallback = successCallback;
  }

  @Override
  public void run() {
    changeLoading.accept(new LoadingData(true, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING")));

    List<RWClusterInfo> clusters;
    try {
      HaManager haManager = SpringUtils.getBean(HaManager.class);
      clusters = haManager.getRWClusters();
    } finally {
      // The indicator is cleared before the list is delivered, so the success callback sees
      // loading already finished. If getRWClusters throws, it is still cleared.
      changeLoading.accept(new LoadingData(false, ""));
    }
    successCallback.accept(clusters);
  }
}
