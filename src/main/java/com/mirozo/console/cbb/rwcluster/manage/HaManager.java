package com.mirozo.console.cbb.rwcluster.manage;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterActions;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterChangeItem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.KBCheckItemGroup;
import com.mirozo.console.cbb.rwcluster.manage.model.NetworkCardInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterChagenPasswordParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterConfigDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterExpandParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNodeDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRemoveParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterSwitchoverParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;

import java.util.List;
import java.util.function.Consumer;

/**
 * 高可用功能管理接口
 */
public interface HaManager {

    /**
     * 获取当前服务器网卡列表
     *
     * @param deployModel 集群部署参数
     * @param node        节点信息
     * @return 网卡信息
     */
    ManagerDataResult<List<NetworkCardInfo>> getNetDevices(RWClusterDeployParams deployModel, ClusterNode node);

    /**
     * 获取网卡ip
     *
     * @param netDevice 网卡名称
     * @param deployModel 集群部署参数
     * @param node        节点信息
     * @return 网卡ip
     */
    ManagerDataResult<String> getNetDeviceIP(String netDevice, RWClusterDeployParams deployModel, ClusterNode node);

    /**
     * 部署安全命令管理器（*）
     *
     * @param scmddParams    安全命令管理器参数
     * @param scmddNodeModels scmdd节点参数
     * @param actionLogsConsumer 成功操作集合
     * @param logConsumer    日志记录输出消费者
     * @return 安全命令管理器节点列表
     */
    ManagerDataResult<List<ScmddDeployNodeParams>> deployScmdd(SecurecmddParams scmddParams, List<ScmddDeployNodeParams> scmddNodeModels,
                                                       Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 安全命令管理器初始化服务器环境
     *
     * @param scmddParams 安全命令管理器参数
     * @param scmddNodeModels 安全命令管理器节点列表
     * @param logConsumer 日志记录输出消费者
     * @return 服务器环境初始化结果
     */
    ManagerResult initEnvScmdd(SecurecmddParams scmddParams, List<ScmddDeployNodeParams> scmddNodeModels, Consumer<String> logConsumer);

    /**
     * 开启安全命令管理器（监听 scmdd 服务）
     *
     * @param scmddParams 安全命令管理器参数
     * @param scmddNodeModels 安全命令管理器节点列表
     * @param actionLogsConsumer 已完成操作日志集合
     * @param logConsumer 日志记录输出消费者
     * @return 开启安全命令管理器结果
     */
    ManagerResult startScmdd(SecurecmddParams scmddParams, List<ScmddDeployNodeParams> scmddNodeModels,
                             Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 获取主备集群部署动作列表
     *
     * @param deployParams   部署参数
     * @param nodes          集群中节点信息
     * @return 集群部署动作列表
     */
    List<ClusterActions> getDeployRWClusterActions(RWClusterDeployParams deployParams, List<ClusterNode> nodes);

    /**
     * 检测主备集群节点与配置是否满足集群部署要求
     *
     * @param deployModel 主备集群部署参数
     * @param nodes       节点本地信息列表
     * @return 各节点检测结果
     */
    ManagerDataResult<List<ClusterNodeCheckResult>> checkDeployRWCluster(RWClusterDeployParams deployModel, List<ClusterNode> nodes);

    /**
     * 修改节点系统参数
     *
     * @param deployParams the parameters the node was checked with
     * @param node   待修改节点信息
     * @param logConsumer 日志记录
     * @return 修改结果与影响
     */
    ManagerDataResult<List<ClusterChangeItem>> changeSystem(RWClusterDeployParams deployParams, ClusterNode node, Consumer<String> logConsumer);

    /**
     * 关闭防火墙
     *
     * @param node        待修改节点信息
     * @param out 日志记录
     * @return 修改结果与影响
     */
    ManagerDataResult<ClusterChangeItem> closeFirewall(ClusterNode node, Consumer<String> out);

    /**
     * 部署主备集群（*）
     *
     * @param deployParams          部署参数
     * @param nodes                 集群中节点信息
     * @param actionLogsConsumer    成功操作日志
     * @param out                   日志记录输出消费者
     * @return 部署结果
     */
    ManagerDataResult<DeployRWClusterResult> deployRWCluster(RWClusterDeployParams deployParams, List<ClusterNode> nodes,
                                                             Consumer<ActionLog> actionLogsConsumer, Consumer<String> out);

    /**
     * 获取主备集群转换动作列表
     *
     * @param deployParams   部署参数
     * @param nodes          集群中节点信息
     * @return 集群转换动作列表
     */
    List<ClusterActions> getConvertRWClusterActions(RWClusterDeployParams deployParams, List<ClusterNode> nodes);

    /**
     * 将数据库实例转换为主备集群（*）
     *
     * @param deployParams 部署参数
     * @param nodes        集群中节点信息
     * @param actionLogConsumer 成功操作日志
     * @param logConsumer  日志记录输出消费者
     * @return 部署结果
     */
    ManagerResult convertRWCluster(RWClusterDeployParams deployParams, List<ClusterNode> nodes,
                                   Consumer<ActionLog> actionLogConsumer, Consumer<String> logConsumer);

    /**
     * 获取主备集群扩容动作列表
     *
     * @param expandParams   集群扩容参数
     * @param nodes          集群中节点信息
     * @return 集群扩容动作列表
     */
    List<ClusterActions> getExpandRwClusterActions(RWClusterExpandParams expandParams, List<ClusterNode> nodes);

    /**
     * 扩容(集群)（*）
     *
     * @param expandParams 扩容参数
     * @param nodes        集群中节点信息
     * @param actionLogConsumer    成功操作日志
     * @param logConsumer  日志记录输出消费者
     * @return 部署结果
     */
    ManagerDataResult<DeployRWClusterResult> expandRwCluster(RWClusterExpandParams expandParams, List<ClusterNode> nodes,
                                                             Consumer<ActionLog> actionLogConsumer, Consumer<String> logConsumer);

    /**
     * 查看注册主备集群
     *
     * @param registerParams 注册集群配置
     * @return 集群注册信息
     */
    ManagerDataResult<PersistenceClusterInfo> checkRegisterRWCluster(RWClusterRegisterParams registerParams);

    /**
     * 注册主备集群
     *
     * @param registerParams     注册集群配置
     * @param actionLogsConsumer 成功操作日志
     * @param logConsumer        日志记录输出消费者
     */
    ManagerResult registerRWCluster(RWClusterRegisterParams registerParams, Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 移除集群
     *
     * @param removeCluster 需要删除的以及选项
     * @param logConsumer   日志记录输出消费者
     * @return 删除结果
     */
    ManagerResult removeRwCluster(RWClusterRemoveParams removeCluster, Consumer<String> logConsumer);

    /**
     * 获取集群列表信息
     *
     * @return 主备集群列表
     */
    List<RWClusterInfo> getRWClusters();

    /**
     * 查看集群信息
     *
     * @param clusterId 集群id
     * @return 集群信息
     */
    ManagerDataResult<RWClusterInfo> getRWClusterInfo(String clusterId);

    /**
     * 查看集群持久化信息
     *
     * @param clusterId 集群id
     * @return 集群持久化信息
     */
    ManagerDataResult<PersistenceClusterInfo> getRWClusterPersistenceInfoById(String clusterId);

    /**
     * 启动集群
     *
     * @param clusterId 集群id
     * @param logConsumer 输出消费者
     * @return 操作结果与集群信息
     */
    ManagerDataResult<RWClusterInfo> startRWCluster(String clusterId, Consumer<String> logConsumer);

    /**
     * 停止集群
     *
     * @param clusterId 集群id
     * @param logConsumer 输出消费者
     * @return 操作结果与集群信息
     */
    ManagerDataResult<RWClusterInfo> stopRWCluster(String clusterId, Consumer<String> logConsumer);

    /**
     * 重启集群
     *
     * @param clusterId 集群id
     * @param logConsumer 输出消费者
     * @return 操作结果与集群信息
     */
    ManagerDataResult<RWClusterInfo> restartRWCluster(String clusterId, Consumer<String> logConsumer);

    /**
     * 主备集群切换
     *
     * @param switchoverParams 切换集群参数
     * @param logConsumer 输出消费者
     * @return 操作结果与集群信息
     */
    ManagerDataResult<RWClusterInfo> switchoverRWCluster(RWClusterSwitchoverParams switchoverParams, Consumer<String> logConsumer);

    /**
     * 检查集群中各节点状态
     *
     * @param clusterId               集群id
     * @param logConsumer             输出消费者
     * @return 各节点检查结果
     */
    ManagerDataResult<List<ClusterNodeCheckResult>> oneCheckRWCluster(String clusterId, Consumer<String> logConsumer);

    /**
     * 集群密码更改
     *
     * @param passwordParams
     * @return
     */
    ManagerResult changePasswordRWCluster(RWClusterChagenPasswordParams passwordParams);

    /**
     * 集群故障节点重新加入集群
     *
     * @param clusterId 集群id
     * @param nodeId    节点id
     * @param logConsumer 日志记录输出消费者
     * @return 返回操作结果
     */
    ManagerResult rejoinRWCluster(String clusterId, String nodeId, Consumer<String> logConsumer);

    /**
     * 删除持久化集群记录
     *
     * @param clusterId 集群id
     * @return 删除结果
     */
    ManagerResult removeRWClusterById(String clusterId);

    /**
     * 查看集群中节点详细信息
     *
     * @param clusterId    集群id
     * @param nodeId 节点id
     * @return 节点详细信息
     */
    ManagerDataResult<RWClusterNodeDetail> getRWClusterNodeInfo(String clusterId, String nodeId);

    /**
     * 查看集群详细配置信息
     *
     * @param clusterId 集群id
     * @return 集群配置详情
     */
    ManagerDataResult<RWClusterConfigDetail> getRWClusterConfigDetail(String clusterId);

    /**
     * 根据节点id和行数，获取节点指定行数的日志
     *
     * @param clusterId 集群id
     * @param nodeId    节点id
     * @param maxLines  文本行数
     * @return 多行文本信息
     */
    ManagerDataResult<String> getRWClusterNodeLogs(String clusterId, String nodeId, int maxLines);

    /**
     * 主备集群检查（一键检查）
     *
     * @param clusterId 集群id
     * @return 集群检查结果列表
     */
    ManagerDataResult<List<KBCheckItemGroup>> checkRWCluster(String clusterId);

    /**
     * 获取数据库参数列表
     *
     * @return 数据库参数列表
     */
    List<RWClusterParam> getDBParams();

    /**
     * 获取集群参数列表
     *
     * @return 集群参数列表
     */
    List<RWClusterParam> getClusterParams();

    /**
     * 获取远程集群的某个集群参数值
     *
     * @param clusterId 集群id
     * @param paramName 参数名称
     * @return
     */
    ManagerDataResult<String> getRemoteClusterParam(String clusterId, String paramName);

    /**
     * 获取远程集群的某个数据库实例的参数值
     *
     * @param clusterId 集群id
     * @param paramName 参数名称
     * @return 参数值
     */
    ManagerDataResult<String> getRemoteDatabaseParam(String clusterId, String paramName);

    /**
     * 设置远程集群配置文件中的参数
     *
     * @param clusterId 集群id
     * @param paramItems   集群参数配置
     * @return
     */
    ManagerResult setRemoteParam(String clusterId, List<RWClusterParam> paramItems);

    /**
     * 暂停自动切换
     *
     * @param clusterId 集群id
     * @param logConsumer 输出消费者
     * @return 操作结果
     */
    ManagerDataResult<RWClusterInfo> pauseAuto(String clusterId, boolean setup, Consumer<String> logConsumer);

    /**
     * 恢复自动切换
     *
     * @param clusterId 集群id
     * @param logConsumer 输出消费者
     * @return 操作结果
     */
    ManagerDataResult<RWClusterInfo> unpauseAuto(String clusterId, boolean setup, Consumer<String> logConsumer);

    /**
     * 节点启动数据库
     *
     * @param clusterId 现有数据库集群列表中的id
     * @param nodeId 集群中需要启动数据库实例的节点id
     *
     * @return 操作结果
     */
    ManagerResult nodeStartdb(String clusterId, String nodeId, Consumer<String> logConsumer);

    /**
     * 节点重新加入集群
     *
     * @param clusterId 现有数据库集群列表中的id
     * @param nodeId 集群中需要恢复的节点id
     *
     * @return 操作结果
     */
    ManagerResult nodeRecoveryToCluster(String clusterId, String nodeId, Consumer<String> logConsumer);

    /**
     * 从集群中删除其他节点
     *
     * @param clusterId 集群id
     * @param nodeId 节点id
     * @return 操作结果
     */
    ManagerResult reduceOtherNodes(String clusterId, String nodeId, Consumer<String> logConsumer);

    /**
     * 更新节点类型为 主节点
     *
     * @param clusterId 集群id
     * @param nodeId 节点id
     * @return 操作结果
     */
    ManagerResult nodeUpgradePrimary(String clusterId, String nodeId, Consumer<String> logConsumer);
}
