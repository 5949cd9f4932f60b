package com.mirozo.console.cbb.rwcluster.manage;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.kes.model.RepmgrClusterNode;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterChangeItem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.KBCheckItemGroup;
import com.mirozo.console.cbb.rwcluster.manage.model.NetworkCardInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterChagenPasswordParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterConfigDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNodeDetail;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterRegisterParams;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 主备集群功能管理接口
 */
public interface RWClusterManager {

    /**
     * 获取当前服务器网卡列表
     *
     * @param deployModel 集群部署参数
     * @param node        新节点信息
     * @return 网卡信息
     */
    ManagerDataResult<List<NetworkCardInfo>> getNetDevices(RWClusterDeployParams deployModel, ClusterNode node);

    /**
     * 获取网卡ip
     *
     * @param netDevice 网卡名称
     * @param deployModel 集群部署参数
     * @param node        新节点信息
     * @return 网卡ip
     */
    ManagerDataResult<String> getNetDeviceIP(String netDevice, RWClusterDeployParams deployModel, ClusterNode node);



    /**
     * 检查集群部署先决条件是否满足
     *
     * @param deployModel 集群部署参数
     * @param otherNode 集群中其他节点
     * @return 检查项列表
     */
    ManagerDataResult<List<CheckItem>> checkDeployCluster(RWClusterDeployParams deployModel, ClusterNode otherNode);

    /**
     * 修改系统参数
     *
     * @param deployParams the parameters the node was checked with
     * @param otherNode    集群中的其他节点
     * @param logConsumer 日志记录输出消费者
     * @return 修改结果
     */
    ManagerDataResult<List<ClusterChangeItem>> changeSystem(RWClusterDeployParams deployParams, ClusterNode otherNode, Consumer<String> logConsumer);

    /**
     * 关闭防火墙
     *
     * @param otherNode 集群中其他节点
     * @param logConsumer 日志记录输出消费者
     * @return 修改结果
     */
    ManagerDataResult<ClusterChangeItem> closeFirewall(ClusterNode otherNode, Consumer<String> logConsumer);

    /**
     * 获取集群部署过程中，当前节点需要执行的日志
     *
     * @param deployParams 集群部署参数
     * @param otherNode 集群中其他节点
     * @return 执行日志列表
     */
    List<ActionLog> getDeployClusterActionLogs(RWClusterDeployParams deployParams, ClusterNode otherNode);

    /**
     * 获取准备本地节点环境过程中需要执行的日志
     *
     * @return 执行日志列表
     */
    List<ActionLog> getLocalhostPreparedActionLogs();

    /**
     * 获取集群转换过程中，当前节点需要执行的日志
     *
     * @param deployParams 集群部署参数
     * @param localhost 当前节点信息
     * @return 执行日志列表
     */
    List<ActionLog> getConvertClusterActionLogs(RWClusterDeployParams deployParams, ClusterNode localhost);

    /**
     * 准备本地节点的集群环境
     *
     * @param localhost 当前节点信息
     * @param sshKeyConsumer 集群SSH密钥信息
     * @param actionLogsConsumer 成功操作集合
     * @param logConsumer 日志记录输出消费者
     * @return 返回操作结果
     */
    ManagerResult prepareLocalhostEnv(ClusterNode localhost, Consumer<File> sshKeyConsumer,
                                      Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);


    /**
     * 部署集群节点
     *
     * @param deployParams       集群部署参数
     * @param localhost          当前节点
     * @param actionLogsConsumer 成功操作集合
     * @param logConsumer        日志记录输出消费者
     * @return 创建节点结果
     */
    ManagerDataResult<ClusterNode> deployClusterNode(RWClusterDeployParams deployParams, ClusterNode localhost,
                                                     Consumer<ActionLog> actionLogsConsumer,
                                                     Consumer<String> logConsumer);

    /**
     * 创建主节点
     *
     * @param deployParams 集群部署参数
     * @param newNode 新节点信息
     * @param actionLogsConsumer 成功操作日志
     * @param logConsumer 日志输出消费者
     * @return 新节点
     */
    ManagerDataResult<ClusterNode> createPrimaryNode(RWClusterDeployParams deployParams, ClusterNode newNode,
                                                     Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 创建备节点
     *
     * @param deployParams 集群部署参数
     * @param newNode 新节点信息
     * @param primaryNode 主节点参数
     * @param actionLogsConsumer 成功操作日志
     * @param logConsumer 日志输出消费者
     * @return 新节点
     */
    ManagerDataResult<ClusterNode> createStandbyNode(RWClusterDeployParams deployParams, ClusterNode newNode,
                                                     ClusterNode primaryNode,
                                                     Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 部署仲裁节点
     *
     * @param deployParams    集群部署参数
     * @param newNode         当前节点
     * @param primaryNode     主节点
     * @param actionLogsConsumer  成功操作集合
     * @param logConsumer     日志记录输出消费者
     * @return 部署结果
     */
    ManagerDataResult<ClusterNode> createWitnessNode(RWClusterDeployParams deployParams, ClusterNode newNode,
                                                    ClusterNode primaryNode,
                                                    Consumer<ActionLog> actionLogsConsumer,
                                                    Consumer<String> logConsumer);

    /**
     * 转换本机数据库实例为集群主节点（*）
     *
     * @param convertParams 集群部署参数
     * @param otherNode 集群中其他节点
     * @param actionLogsConsumer 成功操作集合
     * @param logConsumer 日志记录输出消费者
     * @return 部署结果
     */
    ManagerResult convertInstanceToPrimaryNode(RWClusterDeployParams convertParams, ClusterNode otherNode,
                                        Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 启动节点（本机）
     *
     * @param deployParams    集群部署参数
     * @param localhost         当前节点信息
     * @param actionLogsConsumer  成功操作集合
     * @param logConsumer     日志记录输出消费者
     * @return 启动结果
     */
    ManagerDataResult<ClusterNode> startCluster(RWClusterDeployParams deployParams, ClusterNode localhost,
                                                Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 启动节点（扩容下）
     *
     * @param clusterInfo    集群持久化参数
     * @param localhost         当前节点信息
     * @param actionLogsConsumer  成功操作集合
     * @param logConsumer     日志记录输出消费者
     * @return 启动结果
     */
    ManagerDataResult<ClusterNode> startClusterOfExpand(PersistenceClusterInfo clusterInfo, ClusterNode localhost,
                                                        Consumer<ActionLog> actionLogsConsumer, Consumer<String> logConsumer);

    /**
     * 获取集群扩容过程中，当前节点需要执行的日志
     *
     * @param clusterInfo 集群配置参数
     * @param localhost 当前节点信息
     * @return 执行日志列表
     */
    List<ActionLog> getExpandClusterActionLogs(PersistenceClusterInfo clusterInfo, ClusterNode localhost);

    /**
     * 新节点部署（扩容）
     *
     * @param expandFile    部署结果文件
     * @param clusterInfo    集群持久化参数
     * @param localhost       当前节点信息
     * @param actionLogsConsumer  成功操作集合
     * @param logConsumer     日志记录输出消费者
     * @return 新节点信息
     */
    ManagerDataResult<ClusterNode> expandClusterNode(File expandFile, PersistenceClusterInfo clusterInfo,
                                                     ClusterNode localhost, Consumer<ActionLog> actionLogsConsumer,
                                                     Consumer<String> logConsumer);

    /**
     * 获取注册集群信息
     *
     * @param registerParams 注册集群参数
     * @return 集群信息
     */
    ManagerDataResult<PersistenceClusterInfo> getRegisterClusterInfo(RWClusterRegisterParams registerParams);

    /**
     * 注册集群
     *
     * @param registerParams    注册集群参数
     * @param actionLogsConsumer  成功操作集合
     * @param logConsumer     日志记录输出消费者
     */
    ManagerResult registerCluster(RWClusterRegisterParams registerParams, Consumer<ActionLog> actionLogsConsumer,
                                  Consumer<String> logConsumer);

    /**
     * 查看主备集群节点
     *
     * @param clusterInfo 部署完成后的集群信息
     * @return 集群列表
     */
    ManagerDataResult<List<RepmgrClusterNode>> showRepmgrCluster(PersistenceClusterInfo clusterInfo);

    /**
     * 启动集群
     *
     * @param clusterInfo   集群配置参数
     * @param logConsumer    日志记录输出消费者
     * @return 启动结果
     */
    ManagerDataResult<RWClusterInfo> startCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logConsumer);

    /**
     * 停止集群
     *
     * @param clusterInfo   集群部署参数
     * @param logConsumer    日志记录输出消费者
     * @return 停止结果
     */
    ManagerDataResult<RWClusterInfo> stopCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logConsumer);


    /**
     * 重启集群
     *
     * @param clusterInfo   集群部署参数
     * @param logConsumer    日志记录输出消费者
     * @return 重启结果
     */
    ManagerDataResult<RWClusterInfo> restartCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logConsumer);

    /**
     * 移除该节点所部署的集群文件
     *
     * @param clusterInfo   集群部署参数
     * @return 移除结果
     */
    ManagerResult removeClusterDeployDir(PersistenceClusterInfo clusterInfo);

    /**
     * 集群主备切换
     *
     * @param clusterInfo 集群部署参数
     * @param nodeId       切换的备节点 id
     * @param isFast 是否快速切换
     * @param logConsumer  日志记录输出消费者
     * @return 切换后集群状态
     */
    ManagerDataResult<RWClusterInfo> switchover(PersistenceClusterInfo clusterInfo, String nodeId, boolean isFast, Consumer<String> logConsumer);

    /**
     * 更改集群密码
     *
     * @param clusterInfo 集群部署参数
     * @param changePasswordParams       集群密码修改参数
     * @return 修改结果
     */
    ManagerResult changePassword(PersistenceClusterInfo clusterInfo, RWClusterChagenPasswordParams changePasswordParams);

    /**
     * 集群故障节点重新加入集群
     *
     * @param clusterInfo 集群部署参数
     * @param nodeId       集群中存在的节点id
     * @param logConsumer  日志记录
     * @return 加入集群结果
     */
    ManagerResult rejoinFaultNode(PersistenceClusterInfo clusterInfo, String nodeId, Consumer<String> logConsumer);

    /**
     * 查看部署集群信息
     *
     * @param clusterInfo 部署完成后的集群信息
     * @return 集群信息
     */
    RWClusterInfo getClusterInfo(PersistenceClusterInfo clusterInfo);

    /**
     * 查看集群中节点详细信息
     *
     * @param clusterInfo 部署完成后的集群信息
     * @param nodeId      节点 id
     * @return 节点详细信息
     */
    ManagerDataResult<RWClusterNodeDetail> getClusterNodeDetail(PersistenceClusterInfo clusterInfo, String nodeId);

    /**
     * 查看集群详细配置
     *
     * @param clusterInfo 部署完成后的集群信息
     * @return 集群配置详情
     */
    ManagerDataResult<RWClusterConfigDetail> getRWClusterConfigDetail(PersistenceClusterInfo clusterInfo);

    /**
     * 根据节点id和行数，获取节点指定行数的日志
     *
     * @param clusterInfo   集群配置参数
     * @param nodeId         节点id
     * @param maxLines          文本行数
     * @return 多行文本信息
     */
    ManagerDataResult<String> getClusterNodeLogs(PersistenceClusterInfo clusterInfo, String nodeId, int maxLines);

    /**
     * 主备集群检查（一键检查）
     *
     * @param clusterInfo 部署完成后的集群信息
     * @return 部署完成后的集群检查报告列表
     */
    ManagerDataResult<List<KBCheckItemGroup>> kbCheckNode(PersistenceClusterInfo clusterInfo);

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
     * 获取集群的某个集群参数值
     *
     * @param clusterInfo 集群部署参数
     * @param paramName 参数名称
     * @return
     */
    ManagerDataResult<String> getRemoteClusterParam(PersistenceClusterInfo clusterInfo, String paramName);

    /**
     * 获取集群的某个数据库实例的参数值
     *
     * @param clusterInfo 集群部署参数
     * @param paramName 参数名称
     * @return
     */
    ManagerDataResult<String> getRemoteDatabaseParam(PersistenceClusterInfo clusterInfo, String paramName);

    /**
     * 根据配置参数列表，设置集群中数据库实例配置文件配置
     *
     * @param clusterInfo 集群部署参数
     * @param paramItems   集群参数配置
     * @return
     */
    ManagerResult setRemoteParam(PersistenceClusterInfo clusterInfo, List<RWClusterParam> paramItems);

    /**
     * 暂停自动切换
     *
     * @param clusterInfo   集群配置参数
     * @param logConsumer    日志记录输出消费者
     * @return 操作结果
     */
    ManagerDataResult<RWClusterInfo> pauseAuto(PersistenceClusterInfo clusterInfo, boolean setup, Consumer<String> logConsumer);

    /**
     * 恢复自动切换
     *
     * @param clusterInfo   集群配置参数
     * @param logConsumer    日志记录输出消费者
     * @return 操作结果
     */
    ManagerDataResult<RWClusterInfo> unpauseAuto(PersistenceClusterInfo clusterInfo, boolean setup, Consumer<String> logConsumer);

    /**
     * 节点启动数据库
     *
     * @param clusterInfo   集群配置参数
     * @param localInfo   当前节点信息
     * @param logConsumer    日志记录输出消费者
     *
     * @return 操作结果
     */
    ManagerResult nodeStartdb(PersistenceClusterInfo clusterInfo, String localInfo, Consumer<String> logConsumer);

    /**
     * 节点重新加入集群
     *
     * @param clusterInfo   集群配置参数
     * @param localInfo   当前节点信息
     * @param logConsumer    日志记录输出消费者
     *
     * @return 操作结果
     */
    ManagerResult nodeRecoveryToCluster(PersistenceClusterInfo clusterInfo, String localInfo, Consumer<String> logConsumer);

    /**
     * 获取集群节点数据库实例的时间线信息
     *
     * @param clusterNode    当前节点信息
     * @param localInfo   所需要提取时间线信息的数据库库名称
     * @param logConsumer    日志记录输出消费者
     *
     * @return 时间线信息
     */
    ManagerDataResult<Map<String, Integer>> getRWClusterTimeLine(PersistenceClusterNode clusterNode,
                                                                 String localInfo, Consumer<String> logConsumer);


    /**
     * 从集群中删除其他节点
     *
     * @param clusterInfo 集群配置参数
     * @param localInfo   当前节点信息
     * @param timeLineDbName 所需要提取时间线信息的数据库库名称
     * @param logConsumer    日志记录输出消费者
     * @return 操作结果
     */
    ManagerResult reduceOtherNodes(PersistenceClusterInfo clusterInfo, String localInfo, List<String> timeLineDbName, Consumer<String> logConsumer);

    /**
     * 更新节点类型为 主节点
     *
     * @param clusterInfo 集群配置参数
     * @param localInfo   当前节点信息
     * @param logConsumer    日志记录输出消费者
     * @return 操作结果
     */
    ManagerResult nodeUpgradePrimary(PersistenceClusterInfo clusterInfo, String localInfo, Consumer<String> logConsumer);

    /**
     * 主备集群状态检查
     *
     * @param clusterInfo 部署完成后的集群信息
     * @param logConsumer  日志记录输出消费者
     * @return 集群中各节点检查结果
     */
    ManagerDataResult<List<ClusterNodeCheckResult>> oneCheckRWCluster(PersistenceClusterInfo clusterInfo, Consumer<String> logConsumer);
}
