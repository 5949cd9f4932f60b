/*
 * Sends a batch of remote parameter changes for one cluster, first validating any change to the
 * synchronous node lists. If the batch touches sync_nodes, async_nodes or potential_nodes, the
 * synchronous mode must be custom, and every named node must match a node's repmgr name in the
 * cluster. The mode is taken from the batch when the batch sets synchronous, and from the cluster
 * otherwise. A failed check returns an error result and sends nothing; otherwise the whole list
 * goes to setRemoteParam.
 */
package com.mirozo.console.cs.rwcluster.worker;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.worker.AbstractWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 读写分离集群配置中心设置参数
 */
public class RWClusterSetParamValueActionWorker extends AbstractWorker {
  private final String clusterId;
  private final List<RWClusterParam> params;

  public RWClusterSetParamValueActionWorker(String clusterId, List<RWClusterParam> params) {
    this.clusterId = clusterId;
    this.params = params;
  }

  @Override
  protected String getLoadingText() {
    return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHANGE");
  }

  @Override
  protected ManagerResult process() {
    HaManager haManager = SpringUtils.getBean(HaManager.class);
    // 当执行多机同步时,需要验证默认节点名称是否存在
    if (isSynchronousNodes(params)) {
      String synchronousValue = "";
      // 1.获取多机同步值
      RWClusterParam synchronousParam = getSynchronousParam(params);
      if (synchronousParam != null) {
        synchronousValue = synchronousParam.getDefaultValue();
      } else {
        ManagerDataResult<String> result = haManager.getRemoteClusterParam(
            clusterId, "synchronous");
        // If the remote read fails, the value stays empty, which is not custom, so the batch is
        // rejected.
        if (result.isSuccess()) {
          synchronousValue = result.getData();
        }
      }
      // Example: sending sync_nodes=node1 while the cluster reports any synchronous value other
      // than custom returns the invalid-nodes error, and setRemoteParam is never called.
      if (!"custom".equals(synchronousValue)) {
        return ManagerResult.systemError(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.CUSTOM_INVALID_NODES"));
      } else {
        // 2.获取多机同步输入的节点名称
        Set<String> nodeNames = getSynchronousNodeNames(params);
        // 3.获取读写分离集群信息与节点名称比对验证
        ManagerDataResult<RWClusterInfo> clusterResult = haManager
            .getRWClusterInfo(clusterId);
        // When the cluster info cannot be read, the name check is skipped and the parameters are
        // still sent.
        if (clusterResult.isSuccess()) {
          RWClusterInfo clusterInfo = clusterResult.getData();
          List<String> notExistNodeNames = new ArrayList<>();
          // Example: names {node1,node2} checked against cluster nodes node1 and node3 leave node2
          // in the missing list, which is then reported after the localized message.
          nodeNames.forEach(name -> {
            boolean haveName = clusterInfo.getClusterNodes().stream().anyMatch(
                node -> name.equals(node.getRepmgrNodeName()));
            if (!haveName) {
              notExistNodeNames.add(name);
            }
          });
          if (!notExistNodeNames.isEmpty()) {
            return ManagerResult
                .systemError(String.format("%s：%s", KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.NOT_EXIST_NODE_NAME"),
                    StringUtils.join(notExistNodeNames)));
          }
        }
      }
    }
    return haManager.setRemoteParam(clusterId, params);
  }

  /**
   * 集群远程参数设置多机同步时获取输入的节点名称
   *
   * @param params
   *            集群远程参数设置参数列表
   * @return 输入的节点名称
   */
  private Set<String> getSynchronousNodeNames(List<RWClusterParam> params) {
    // Names from all three node-list parameters merge into one set, so a name given in several
    // lists is checked once. StringUtils.split treats consecutive commas as one separator, so
    // "a,,b" yields a and b, while surrounding spaces are kept.
    Set<String> nodes = new HashSet<>();
    for (RWClusterParam param : params) {
      if (isSynchronousNodesParam(param)) {
        String[] nodeNames = StringUtils.split(param.getDefaultValue(), ",");
        nodes.addAll(Arrays.asList(nodeNames));
      }
    }
    return nodes;
  }

  /**
   * 集群远程参数设置是否存在多机同步
   *
   * @param params
   *            集群远程参数设置参数列表
   * @return 集群远程参数设置是否存在多机同步
   */
  public static boolean isSynchronousNodes(List<RWClusterParam> params) {
    return params.stream().anyMatch(RWClusterSetParamValueActionWorker::isSynchronousNodesParam);
  }

  /**
   * 集群远程参数设置参数是否存在多机同步
   *
   * @param param
   *            集群远程参数设置参数值
   * @return 集群远程参数设置参数是否存在多机同步
   */
  public static boolean isSynchronousNodesParam(RWClusterParam param) {
    String[] nodesParams = new String[] { "sync_nodes",
        "async_nodes",
        "potential_nodes" };
    return Arrays.stream(nodesParams).anyMatch(n -> param.getParamName().equals(n));
  }

  /**
   * 集群远程参数设置获取多机同步的参数
   *
   * @param params
   *            集群远程参数设置参数列表
   * @return 同步参数
   */
  public static RWClusterParam getSynchronousParam(List<RWClusterParam> params) {
    // Returns null when the list has no synchronous entry, which process() takes as the cue to
    // read the value from the cluster.
    return params.stream()
        .filter(p -> p.getParamName().equals("synchronous"))
        .findFirst().orElse(null);
  }
}
