/*
 * Drives the lifecycle of read/write-split database clusters: it installs and starts the scmdd
 * command service on nodes, then deploys, converts, expands, registers and removes clusters, and
 * forwards day-to-day operations. Multi-node steps send one task per node to a fixed thread pool,
 * wait for the futures in submission order, and sort the per-node ClusterNodeFutureResult values
 * into success, known error codes and unknown errors. Deploy, convert and expand run in a fixed
 * order: prepare the local package, deploy the nodes, create the primary, create the standbys,
 * then start the cluster. Each stops at the first failing stage. Finished clusters are saved
 * through ClusterPersistence, and every later operation first loads the saved record by cluster
 * id.
 */
package com.mirozo.console.cbb.rwcluster.manage.impl;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.RWClusterManager;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SyncTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterActions;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterChangeItem;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeFutureResult;
import com.mirozo.console.cbb.rwcluster.manage.model.KBCheckItemGroup;
import com.mirozo.console.cbb.rwcluster.manage.model.NetworkCardInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployNodeErrorMsg;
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
import com.mirozo.console.cbb.rwcluster.persistence.ClusterPersistence;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cbb.securecmdd.SecurecmddManager;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HaManagerImpl implements HaManager {
    private final static Logger logger = LoggerFactory.getLogger(HaManagerImpl.class);
    /**
     * Path of the database zip package, relative to the KES root directory that is derived from
     * the server bin dir. When this file is absent, local preparation actions are added to the
     * action lists.
     */
    public static final String ZIP_FILE = "Assistants/kconsole/zip/db.zip";

    /**
     * Runs the per-node scmdd steps (upload and start, env init, start) and supplies their action
     * logs.
     */
    @Autowired
    private SecurecmddManager secureCmdManager;
    /**
     * Does the actual per-node cluster work. Most public methods here only fan out, order and
     * interpret its results.
     */
    @Autowired
    private RWClusterManager rwClusterManager;
    /**
     * Stores cluster records keyed by ClusterTypeEnum.RW_CLUSTER and id. Deploy, convert and
     * expand write to it, and the rest read from it.
     */
    @Autowired
    private ClusterPersistence clusterPersistence;

    /**
     * Builds one line per result in the form user@host; reason-label: message, each ending in a
     * newline. The label comes from the i18n key BASE.REASON, and the colon and semicolon are
     * full-width characters. For two failed results on u@h1 and u@h2 with messages "a" and "b",
     * the text has two lines, one per node, in list order.
     */
    private String getUnKnownErrorText(List<ClusterNodeFutureResult> errorResults) {
        StringBuilder errorText = new StringBuilder();
        for (ClusterNodeFutureResult errorResult : errorResults) {
            ScmddDeployNodeParams deployNode = errorResult.getClusterNode();
            ManagerResult result = errorResult.getResult();
            String text = String.format("%s@%s； %s：%s",
                    deployNode.getNodeUser(),
                    deployNode.getNodeHost(),
                    ResourceBundleUtils.getI18nStr("BASE.REASON"),
                    result.getMsg());
            errorText.append(text).append("\n");
        }
        return errorText.toString();
    }

    /**
     * Pure delegation. The deploy params and node carry the connection details the manager uses to
     * list network cards.
     */
    @Override
    public ManagerDataResult<List<NetworkCardInfo>> getNetDevices(RWClusterDeployParams deployParams, ClusterNode clusterNode) {
        return rwClusterManager.getNetDevices(deployParams, clusterNode);
    }

    /**
     * Delegation that resolves the IP bound to the named network card on the given node.
     */
    @Override
    public ManagerDataResult<String> getNetDeviceIP(String networkCard, RWClusterDeployParams deployParams, ClusterNode clusterNode) {
        return rwClusterManager.getNetDeviceIP(networkCard, deployParams, clusterNode);
    }

    /**
     * 记录节点的部署结果
     */
    private void logClusterNodeResult(String desc, ClusterNodeFutureResult futureResult) {
        // The log level depends only on the success flag; the node is shown as user@host and the
        // result message is not logged.
        ManagerResult result = futureResult.getResult();
        ScmddDeployNodeParams clusterNode = futureResult.getClusterNode();
        if (result.isSuccess()) {
            logger.info("{}成功 :{}@{}", desc, clusterNode.getNodeUser(), clusterNode.getNodeHost());
        } else {
            logger.error("{}错误 :{}@{}", desc, clusterNode.getNodeUser(), clusterNode.getNodeHost());
        }
    }

    /**
     * 记录部署结束信息
     */
    private <T extends ScmddDeployNodeParams> void logFinish(String desc, long startTime, List<ClusterNodeFutureResult> results) {
        // Elapsed time is wall-clock milliseconds since the caller's startTime, so it covers
        // submission and waiting on every future.
        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;

        Function<ScmddDeployNodeParams, String> toNodeHost = ScmddDeployNodeParams::getNodeHost;
        // Splits the results by success flag into two host lists, keeping the order of the results
        // list, so each node lands in exactly one of them.
        List<String> successIPs = results.stream()
                .filter(result -> result.getResult().isSuccess())
                .map(result -> toNodeHost.apply(result.getClusterNode()))
                .collect(Collectors.toList());
        List<String> errorIPs = results.stream()
                .filter(result -> !result.getResult().isSuccess())
                .map(result -> toNodeHost.apply(result.getClusterNode()))
                .collect(Collectors.toList());

        logger.info("{} 用时:{}, 成功节点:{}, 失败节点: {}", desc, useTime, StringUtils.join(successIPs), StringUtils.join(errorIPs));
    }

    /**
     * Installs and starts scmdd on every node in parallel, then maps the outcome to one result. On
     * full success the data list is empty. On failure the data holds the nodes needing a root-side
     * action for the first matching error code. Unknown failures return a system error with the
     * per-node text.
     */
    @Override
    public ManagerDataResult<List<ScmddDeployNodeParams>> deployScmdd(SecurecmddParams deployParams,
                                                                      List<ScmddDeployNodeParams> deployNodes,
                                                                      Consumer<ActionLog> actionCallback,
                                                                      Consumer<String> logCallback) {
        long startTime = System.currentTimeMillis();
        // One thread per node, so all uploads run at once. The node list must not be empty,
        // because newFixedThreadPool rejects a size of zero with IllegalArgumentException, and
        // that happens before the try block.
        ExecutorService executor = Executors.newFixedThreadPool(deployNodes.size());
        List<Future<ClusterNodeFutureResult>> deployFutures = new ArrayList<>();
        for (ScmddDeployNodeParams deployNode : deployNodes) {
            // Each task pairs its own node with the manager's result, so results can be matched to
            // hosts later without relying on thread order.
            Future<ClusterNodeFutureResult> deployFuture = executor.submit(() -> {
                ManagerResult deployResult1 = secureCmdManager.uploadAndStart(deployParams, deployNode,
                        actionCallback, logCallback);
                return new ClusterNodeFutureResult(deployNode, deployResult1);
            });
            deployFutures.add(deployFuture);
        }
        executor.shutdown();
        try {
            List<ClusterNodeFutureResult> deployResults = new ArrayList<>();
            // Waits in submission order. A slow first node delays logging of the others but not
            // their work, and an exception from any task jumps to the catch below.
            for (Future<ClusterNodeFutureResult> deployFuture : deployFutures) {
                ClusterNodeFutureResult deployResult = deployFuture.get();
                deployResults.add(deployResult);
                logClusterNodeResult("scmdd部署节点", deployResult);
            }

            logFinish("scmdd部署完成！", startTime, deployResults);

            List<ScmddDeployNodeParams> successNodes = ClusterNodeFutureResult.getSuccessNodes(deployResults);
            // The counts are compared, so every node must succeed. For example, 3 nodes with 2
            // successes falls through to the error classification.
            if (successNodes.size() == deployNodes.size()) {
                return ManagerDataResult.success(Collections.emptyList());
            }

            // Missing root command dir is checked first. When it and scmdd_init_error both occur,
            // only the root-dir nodes are returned, and the caller sees the init failures on a
            // later attempt.
            List<ScmddDeployNodeParams> rootStartNodes = ClusterNodeFutureResult.getErrorCodeNodes(deployResults, "not_exist_root_cmd_dir_error");
            if (!rootStartNodes.isEmpty()) {
                return ManagerDataResult.errorResult("not_exist_root_cmd_dir_error",
                        "需要root用户启动scmdd", rootStartNodes);
            }

            // Nodes whose scmdd init failed need root_env_init.sh run as root; they are returned
            // as the data so the caller can act on those hosts.
            List<ScmddDeployNodeParams> initFailNodes = ClusterNodeFutureResult.getErrorCodeNodes(deployResults, "scmdd_init_error");
            if (!initFailNodes.isEmpty()) {
                return ManagerDataResult.errorResult("scmdd_init_error", "需要root用户执行root_env_init.sh", initFailNodes);
            }

            // Only failures not covered by the two codes above are listed in the message text; the
            // data list stays empty.
            List<ClusterNodeFutureResult> errorResults = ClusterNodeFutureResult.getUnKnownErrorResults(deployResults);
            if (!errorResults.isEmpty()) {
                String errorText = getUnKnownErrorText(errorResults);
                return ManagerDataResult.systemErrorResult(String.format("scmdd部署异常!\n%s", errorText), Collections.emptyList());
            }
            // Reached when some node did not succeed, yet none matched a known code and none
            // counted as unknown.
            return ManagerDataResult.systemErrorResult("未知异常", Collections.emptyList());
        } catch (Exception e) {
            // Any ExecutionException or interrupt while waiting ends here as one system error with
            // an empty list, even if other nodes already succeeded.
            e.printStackTrace();
            logger.error(e.getMessage());
            return ManagerDataResult.systemErrorResult(e.getMessage(), Collections.emptyList());
        }
    }

    /**
     * Runs the scmdd environment init on all nodes in parallel and waits for each one. The node
     * list must be non-empty for the pool size.
     */
    @Override
    public ManagerResult initEnvScmdd(SecurecmddParams deployParams, List<ScmddDeployNodeParams> deployNodes, Consumer<String> logCallback) {
        ExecutorService executor = Executors.newFixedThreadPool(deployNodes.size());
        List<Future<ClusterNodeFutureResult>> futures = new ArrayList<>();

        for (ScmddDeployNodeParams deployNode : deployNodes) {
            Future<ClusterNodeFutureResult> deployFuture = executor.submit(() -> {
                ManagerResult deployResult = secureCmdManager.initEnv(deployParams, deployNode, logCallback);
                return new ClusterNodeFutureResult(deployNode, deployResult);
            });
            futures.add(deployFuture);
        }
        executor.shutdown();

        try {
            List<ClusterNodeFutureResult> results = new ArrayList<>();
            for (Future<ClusterNodeFutureResult> future : futures) {
                ClusterNodeFutureResult result = future.get();
                results.add(result);
            }

            // The call fails only when getUnKnownErrorResults returns something; otherwise it
            // reports success. The error text then lists each of those nodes.
            List<ClusterNodeFutureResult> errorResults = ClusterNodeFutureResult.getUnKnownErrorResults(results);
            if (!errorResults.isEmpty()) {
                String errorText = getUnKnownErrorText(errorResults);
                return ManagerResult.systemError(String.format("root_init_env.sh失败！\n%s", errorText));
            }
            return ManagerResult.success();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * Same fan-out and wait pattern as initEnvScmdd, but calls start on each node and also
     * forwards the action callback.
     */
    @Override
    public ManagerResult startScmdd(SecurecmddParams deployParams, List<ScmddDeployNodeParams> deployNodes,
                                    Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        ExecutorService executor = Executors.newFixedThreadPool(deployNodes.size());
        List<Future<ClusterNodeFutureResult>> futures = new ArrayList<>();
        for (ScmddDeployNodeParams deployNode : deployNodes) {
            Future<ClusterNodeFutureResult> deployFuture = executor.submit(() -> {
                ManagerResult deployResult = secureCmdManager.start(deployParams, deployNode, actionCallback, logCallback);
                return new ClusterNodeFutureResult(deployNode, deployResult);
            });
            futures.add(deployFuture);
        }
        executor.shutdown();
        try {
            List<ClusterNodeFutureResult> results = new ArrayList<>();
            for (Future<ClusterNodeFutureResult> future : futures) {
                ClusterNodeFutureResult result = future.get();
                results.add(result);
            }

            List<ClusterNodeFutureResult> errorResults = ClusterNodeFutureResult.getUnKnownErrorResults(results);
            if (!errorResults.isEmpty()) {
                String errorText = getUnKnownErrorText(errorResults);
                return ManagerResult.systemError(String.format("运行scmdd失败！\n%s", errorText));
            }
            return ManagerResult.success();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * Builds the action plan shown before deploying, with one ClusterActions entry per node in
     * input order. An extra local-host entry is put first when this machine must prepare the
     * package but is not itself a cluster node.
     */
    @Override
    public List<ClusterActions> getDeployRWClusterActions(RWClusterDeployParams deployParams,
                                                          List<ClusterNode> clusterNodes) {
        List<ClusterActions> deployActionsList = new ArrayList<>();
        // Local preparation applies only on Linux. Elsewhere no local-host entry and no local
        // preparation actions are added.
        if (SystemUtils.isLinuxSystem()) {
            String localHostIp = NetworkUtils.getIPAddress(deployParams.getIpType());
            // The local address is picked by the deploy's IP type and compared by exact string
            // against each node host. If any node matches, its own entry carries the preparation
            // actions instead, so they never appear twice.
            if (clusterNodes.stream().noneMatch(clusterNode -> clusterNode.getNodeHost().equals(localHostIp))) {
                String rootDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).getRootDir();
                String zipPath = PathUtils.joinPathForLinux(rootDir, ZIP_FILE);
                // Preparation is planned only when the zip package is missing under the KES root.
                // If it already exists, nothing extra is listed.
                if (!new File(zipPath).exists()) {
                    ClusterActions deployActions = new ClusterActions();
                    deployActions.setNodeName(ResourceBundleUtils.getI18nStr("BASE.LOCAL_HOST"));
                    deployActions.setNodeHost(ResourceBundleUtils.getI18nStr("BASE.LOCAL_HOST"));
                    List<ActionLog> actionLogs = new ArrayList<>();
                    actionLogs.addAll(rwClusterManager.getLocalhostPreparedActionLogs());
                    deployActions.setActions(actionLogs);
                    deployActionsList.add(deployActions);
                }
            }
        }

        for (ClusterNode clusterNode : clusterNodes) {
            ClusterActions deployActions = new ClusterActions();
            deployActions.setNodeName(clusterNode.getNodeName());
            deployActions.setNodeHost(clusterNode.getNodeHost());
            List<ActionLog> actionLogs = new ArrayList<>();
            // Nodes that already have scmdd skip its deploy actions, so the plan starts directly
            // with cluster actions.
            if (!clusterNode.isDeployedScmdd()) {
                actionLogs.addAll(secureCmdManager.getDeployActionLogs());
            }

            // 本机
            String localHostIp = NetworkUtils.getIPAddress(deployParams.getIpType());
            // This is the matching case of the check above: when this node is the local machine,
            // the preparation actions come before its cluster actions.
            if (SystemUtils.isLinuxSystem() && StringUtils.equals(clusterNode.getNodeHost(), localHostIp)) {
                String rootDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).getRootDir();
                String zipPath = PathUtils.joinPathForLinux(rootDir, ZIP_FILE);
                if (!new File(zipPath).exists()) {
                    actionLogs.addAll(rwClusterManager.getLocalhostPreparedActionLogs());
                }
            }

            // Cluster deploy actions always come last for each node, after any scmdd and local
            // preparation steps.
            actionLogs.addAll(rwClusterManager.getDeployClusterActionLogs(deployParams, clusterNode));
            deployActions.setActions(actionLogs);
            deployActionsList.add(deployActions);
        }
        return deployActionsList;
    }

    /**
     * Runs the pre-deploy checks on all nodes in parallel. It returns the check items per node, or
     * the first failing node's message. The node list must be non-empty.
     */
    @Override
    public ManagerDataResult<List<ClusterNodeCheckResult>> checkDeployRWCluster(RWClusterDeployParams deployParams,
                                                                                List<ClusterNode> clusterNodes) {
        ExecutorService executor = Executors.newFixedThreadPool(clusterNodes.size());
        List<Future<ClusterNodeFutureResult>> futures = new ArrayList<>();
        List<ClusterNodeCheckResult> checkResults = new ArrayList<>();
        for (ClusterNode clusterNode : clusterNodes) {
            Future<ClusterNodeFutureResult> future = executor.submit(() -> {
                ManagerDataResult<List<CheckItem>> checkResult = rwClusterManager.checkDeployCluster(deployParams, clusterNode);
                return new ClusterNodeFutureResult(clusterNode, checkResult);
            });
            futures.add(future);
        }
        executor.shutdown();
        try {
            // Results are read in input order, and the first unsuccessful check stops the loop.
            // Later nodes' results are then dropped even if they already finished.
            for (Future<ClusterNodeFutureResult> future : futures) {
                @SuppressWarnings("unchecked")
                ManagerDataResult<List<CheckItem>> result = (ManagerDataResult<List<CheckItem>>) future.get().getResult();
                if (!result.isSuccess()) {
                    return ManagerDataResult.systemErrorResult(result.getMsg(), Collections.emptyList());
                }
                // The second get() on a completed future returns the same value at once; the cast
                // back to ClusterNode holds because the task was built with a ClusterNode.
                checkResults.add(new ClusterNodeCheckResult((ClusterNode) future.get().getClusterNode(), result.getData()));
            }
        } catch (Exception e) {
            // Unlike a failed check, an exception here is reported with errorResult and null data,
            // not with an empty list.
            e.printStackTrace();
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
        // Logged only after every node's check has been collected, so a partial failure produces
        // no summary log.
        ClusterLogger.logCheckRwClusterResult(checkResults);
        return ManagerDataResult.success(checkResults);
    }

    /**
     * Delegation; the returned items describe the system changes applied on the node.
     */
    @Override
    public ManagerDataResult<List<ClusterChangeItem>> changeSystem(RWClusterDeployParams deployParams, ClusterNode clusterNode, Consumer<String> logCallback) {
        return rwClusterManager.changeSystem(deployParams, clusterNode, logCallback);
    }

    /**
     * Delegation; the logCallback receives the manager's progress text for this node.
     */
    @Override
    public ManagerDataResult<ClusterChangeItem> closeFirewall(ClusterNode clusterNode, Consumer<String> logCallback) {
        return rwClusterManager.closeFirewall(clusterNode, logCallback);
    }

    /**
     * The localhost argument may be null when no cluster node is this machine. The setContent
     * callback receives the prepared package file, and each caller stores it in its own params.
     */
    private ManagerResult prepareLocalEnv(ClusterNode localhost, Consumer<File> setContent,
                                          Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        return rwClusterManager.prepareLocalhostEnv(localhost, setContent, actionCallback, logCallback);
    }

    /**
     * 部署集群节点
     */
    private ManagerDataResult<DeployRWClusterResult> deployClusterNodes(RWClusterDeployParams deployParams,
                                                                        List<ClusterNode> clusterNodes,
                                                                        Consumer<ActionLog> actionCallback,
                                                                        Consumer<String> logCallback) {
        // One thread per node. The node list must be non-empty, and the shared deployParams are
        // read by all tasks at once.
        ExecutorService executor = Executors.newFixedThreadPool(clusterNodes.size());
        List<Future<ClusterNodeFutureResult>> deployFutures = new ArrayList<>();
        for (ClusterNode clusterNode : clusterNodes) {
            Future<ClusterNodeFutureResult> deployFuture = executor.submit(() -> {
                ManagerDataResult<ClusterNode> deployResult = rwClusterManager.deployClusterNode(deployParams, clusterNode,
                        actionCallback, logCallback);
                // The node stored in the result is the one the manager returns as data, not the
                // loop variable, so success counting and error lists depend on that returned node.
                return new ClusterNodeFutureResult(deployResult.getData(), deployResult);
            });
            deployFutures.add(deployFuture);
        }
        executor.shutdown();
        try {
            // 检查结果
            List<ClusterNodeFutureResult> deployResults = new ArrayList<>();
            // Waits for every node before deciding, so a failure on one node never cancels the
            // others.
            for (Future<ClusterNodeFutureResult> deployFuture : deployFutures) {
                ClusterNodeFutureResult result = deployFuture.get();
                deployResults.add(result);
                logClusterNodeResult("部署节点", result);
            }

            // 所有节点部署成功
            List<ScmddDeployNodeParams> successNodes = ClusterNodeFutureResult.getSuccessNodes(deployResults);
            // All nodes must succeed. On success the result carries the success list and an empty
            // fail list.
            if (successNodes.size() == clusterNodes.size()) {
                return ManagerDataResult.success(new DeployRWClusterResult(successNodes, Collections.emptyList()));
            }

            // 部分节点有错
            return handleErrorFutureResults("部署节点", deployResults);
        } catch (Exception e) {
            // An exception while waiting discards per-node results and returns empty success and
            // fail lists.
            return ManagerDataResult.systemErrorResult(e.getMessage(), new DeployRWClusterResult(Collections.emptyList(), Collections.emptyList()));
        }
    }

    /**
     * 创建备节点
     */
    private ManagerDataResult<DeployRWClusterResult> createStandbyNodes(RWClusterDeployParams deployParams,
                                                                        ClusterNode primaryNode,
                                                                        List<ClusterNode> standbyNodes,
                                                                        Consumer<ActionLog> actionCallback,
                                                                        Consumer<String> logCallback) {
        // Creates all standbys from the same primary at the same time. The standby list must be
        // non-empty, which deployRWCluster checks before calling.
        ExecutorService executor = Executors.newFixedThreadPool(standbyNodes.size());
        List<Future<ClusterNodeFutureResult>> deployFutures = new ArrayList<>();
        for (ClusterNode clusterNode : standbyNodes) {
            Future<ClusterNodeFutureResult> deployFuture = executor.submit(() -> {
                ManagerDataResult<ClusterNode> createResult = rwClusterManager.createStandbyNode(deployParams, clusterNode,
                        primaryNode, actionCallback, logCallback);
                // As in deployClusterNodes, the manager's returned node, not the loop variable,
                // identifies the result.
                return new ClusterNodeFutureResult(createResult.getData(), createResult);
            });
            deployFutures.add(deployFuture);
        }
        executor.shutdown();

        try {
            // 检查结果
            List<ClusterNodeFutureResult> createResults = new ArrayList<>();
            for (Future<ClusterNodeFutureResult> deployFuture : deployFutures) {
                ClusterNodeFutureResult result = deployFuture.get();
                createResults.add(result);
                logClusterNodeResult("创建备节点", result);
            }

            // 所有备节点创建成功
            List<ScmddDeployNodeParams> successNodes = ClusterNodeFutureResult.getSuccessNodes(createResults);
            // Compared against the standby count only; the primary is not part of this list.
            if (successNodes.size() == standbyNodes.size()) {
                return ManagerDataResult.success(new DeployRWClusterResult(successNodes, Collections.emptyList()));
            }

            // 部分节点有错
            return handleErrorFutureResults("创建备节点", createResults);
        } catch (Exception e) {
            return ManagerDataResult.systemErrorResult(e.getMessage(), new DeployRWClusterResult(Collections.emptyList(), Collections.emptyList()));
        }
    }

    /**
     * Returns the first primary-typed node in list order, or null when there is none. Callers
     * reach this only after checkDeployRWClusterParams has confirmed that a primary exists.
     */
    private ClusterNode findClusterPrimaryNode(List<ClusterNode> clusterNodes) {
        return clusterNodes.stream()
                .filter(node -> RWClusterNodeTypeEnum.primary.isNodeType(node.getNodeType()))
                .findFirst().orElse(null);
    }

    /**
     * Keeps only standby-typed nodes, so nodes of any other type are left out of this list.
     */
    private List<ClusterNode> findClusterStandbyNodes(List<ClusterNode> clusterNodes) {
        return clusterNodes.stream()
                .filter(node -> RWClusterNodeTypeEnum.standby.isNodeType(node.getNodeType()))
                .collect(Collectors.toList());
    }

    /**
     * 检查部署读写分离集群的参数
     */
    private ManagerResult checkDeployRWClusterParams(RWClusterDeployParams deployParams,
                                                     List<ClusterNode> clusterNodes) {
        // Only the presence of a primary is required. A list with several primaries passes, and
        // the first one found is the one used afterwards.
        ClusterNode primaryNode = findClusterPrimaryNode(clusterNodes);
        if (primaryNode == null) {
            return ManagerResult.systemError("缺少主节点参数");
        }

        return ManagerResult.success();
    }

    /**
     * 预设部署读写分离集群的参数
     */
    private void preSetDeployRWClusterParams(RWClusterDeployParams deployParams,
                                             List<ClusterNode> clusterNodes) {
        // A blank allIp is filled with every node host joined by single spaces, in list order; a
        // value the caller already set is kept as is.
        if (StringUtils.isBlank(deployParams.getAllIp())) {
            // 设置IP组
            List<String> ips = clusterNodes.stream()
                    .map(ScmddDeployNodeParams::getNodeHost)
                    .collect(Collectors.toList());
            deployParams.setAllIp(StringUtils.join(ips, " "));
        }

        // A blank server dir defaults to the KES dir derived from the deploy path.
        if (StringUtils.isBlank(deployParams.getServerDir())) {
            deployParams.setServerDir(KesClusterDir.getDefaultKesDir(deployParams.getDeployPath()));
        }

        // 设置节点ID、repmgr-node名称
        for (int i = 0; i < clusterNodes.size(); i++) {
            // Ids and repmgr names follow list position from 1 and overwrite any existing values.
            // For example, three nodes become ids "1", "2", "3" and names node1, node2, node3.
            // Later steps rely on this order.
            ClusterNode clusterNode = clusterNodes.get(i);
            clusterNode.setNodeId(String.valueOf(i + 1));
            clusterNode.setRepmgrNodeName(getRepmgrNodeName(i + 1));
        }

        // 同步模式设置
        if (deployParams.isCustomSynchronous()) {
            // Groups nodes by sync type using the repmgr names just assigned, so this must run
            // after the numbering loop. With node2 and node3 set to SYNC and node4 to ASYNC,
            // syncNodes is "node2,node3" and asyncNodes is "node4".
            Function<SyncTypeEnum, List<String>> findNodesBySyncType = syncType -> clusterNodes.stream()
                    .filter(clusterNode -> syncType.getValue().equals(clusterNode.getSyncType()))
                    .map(ClusterNode::getRepmgrNodeName)
                    .collect(Collectors.toList());

            List<String> syncNodes = findNodesBySyncType.apply(SyncTypeEnum.SYNC);
            List<String> potentialNodes = findNodesBySyncType.apply(SyncTypeEnum.POTENTIAL);
            List<String> asyncNodes = findNodesBySyncType.apply(SyncTypeEnum.ASYNC);

            deployParams.setSyncNodes(StringUtils.join(syncNodes, ","));
            deployParams.setPotentialNodes(StringUtils.join(potentialNodes, ","));
            deployParams.setAsyncNodes(StringUtils.join(asyncNodes, ","));
        }

    }

    /**
     * Full deploy pipeline. It checks params, presets ids and the IP list, prepares the local
     * package, deploys all nodes, creates the primary, then the standbys, starts the cluster and
     * saves the record. Each stage runs only if the previous one succeeded, and failures report
     * which nodes did or did not finish.
     */
    @Override
    public ManagerDataResult<DeployRWClusterResult> deployRWCluster(RWClusterDeployParams deployParams,
                                                                    List<ClusterNode> clusterNodes,
                                                                    Consumer<ActionLog> actionCallback,
                                                                    Consumer<String> logCallback) {
        // 检查参数
        ManagerResult checkResult = checkDeployRWClusterParams(deployParams, clusterNodes);
        // A missing primary is reported before anything is changed, so neither the params nor the
        // nodes are touched.
        if (!checkResult.isSuccess()) {
            return ManagerDataResult.systemErrorResult(checkResult.getMsg());
        }

        // The timer starts after validation, so the logged time covers only real work.
        long startTime = System.currentTimeMillis();
        // Mutates deployParams and every node (ids, names, IP list, sync lists). These values must
        // be set before any node task reads them.
        preSetDeployRWClusterParams(deployParams, clusterNodes);

        // 本机部署环境准备
        if (SystemUtils.isLinuxSystem()) {
            String localHostIp = NetworkUtils.getIPAddress(deployParams.getIpType());
            // The local node is matched by the same IP-type address as in the action plan; it is
            // null when this machine is not a cluster node.
            ClusterNode localhost = clusterNodes.stream()
                    .filter(clusterNode -> clusterNode.getNodeHost().equals(localHostIp))
                    .findFirst()
                    .orElse(null);
            // The prepared package file is written into deployParams, so node deployment, which
            // runs next, can use it.
            ManagerResult managerResult = prepareLocalEnv(localhost, file -> deployParams.setDbZipFile(file), actionCallback, logCallback);
            if (!managerResult.isSuccess()) {
                return ManagerDataResult.systemErrorResult(managerResult.getMsg(), new DeployRWClusterResult(Collections.emptyList(), Collections.emptyList()));
            }
        }

        // Every node, primary included, is deployed before any database is created; any node
        // failure stops the pipeline here.
        ManagerDataResult<DeployRWClusterResult> deployResult = deployClusterNodes(deployParams, clusterNodes, actionCallback, logCallback);
        if (!deployResult.isSuccess()) {
            return deployResult;
        }

        ClusterNode primaryNode = findClusterPrimaryNode(clusterNodes);
        List<ClusterNode> standbyNodes = findClusterStandbyNodes(clusterNodes);
        // The primary is created alone and before the standbys, because each standby is created
        // from it.
        ManagerDataResult<ClusterNode> createPrimaryResult = rwClusterManager.createPrimaryNode(deployParams, primaryNode, actionCallback, logCallback);
        if (!createPrimaryResult.isSuccess()) {
            // The primary is the one error node. The standbys count as successful because they
            // passed the deploy stage.
            ClusterNode failNode = createPrimaryResult.getData();
            List<ScmddDeployNodeParams> errorNodes = new ArrayList<>(Collections.singleton(failNode));
            List<ScmddDeployNodeParams> successNodes = new ArrayList<>(standbyNodes);
            DeployNodeErrorMsg nodeError = new DeployNodeErrorMsg(failNode.getNodeHost(), createPrimaryResult.getMsg());
            return ManagerDataResult.errorResult(createPrimaryResult.getErrorCode(), createPrimaryResult.getMsg(),
                    new DeployRWClusterResult(successNodes, errorNodes, Collections.singletonList(nodeError)));
        }

        // A cluster with only a primary skips standby creation and goes straight to start.
        if (!standbyNodes.isEmpty()) {
            ManagerDataResult<DeployRWClusterResult> createStandbyResult = createStandbyNodes(deployParams, primaryNode, standbyNodes, actionCallback, logCallback);
            if (!createStandbyResult.isSuccess()) {
                DeployRWClusterResult result = createStandbyResult.getData();
                List<ScmddDeployNodeParams> successNodes = result.getSuccessNodes();
                // The primary was created, so it is added to the successful nodes next to the
                // standbys that did succeed.
                successNodes.add(primaryNode);
                return ManagerDataResult.errorResult(createStandbyResult.getErrorCode(), createStandbyResult.getMsg(),
                        new DeployRWClusterResult(successNodes, result.getFailNodes(), result.getFailErrors()));
            }
        }

        // 启动集群
        ManagerDataResult<ClusterNode> startResult = rwClusterManager.startCluster(deployParams, primaryNode, actionCallback, logCallback);
        // The cluster is started through the primary node; on failure the returned node is
        // reported as failed and the standbys as successful.
        if (!startResult.isSuccess()) {
            ClusterNode failNode = startResult.getData();
            List<ScmddDeployNodeParams> errorNodes = new ArrayList<>(Collections.singleton(failNode));
            List<ScmddDeployNodeParams> successNodes = new ArrayList<>(standbyNodes);
            return ManagerDataResult.errorResult(startResult.getErrorCode(), startResult.getMsg(),
                    new DeployRWClusterResult(successNodes, errorNodes));
        }

        // 保存集群信息
        PersistenceClusterInfo clusterInfo = VOConvert.toRWClusterPersistenceInfo(deployParams, clusterNodes);
        // The record is saved only after a successful start, so a failed deploy leaves no stored
        // cluster.
        clusterPersistence.save(clusterInfo);

        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;
        logger.info("部署完成！,用时:" + useTime);
        // The success result is built from the saved record rather than from node lists.
        return ManagerDataResult.success(new DeployRWClusterResult(clusterInfo));
    }

    /**
     * Builds the plan for turning an existing instance into a cluster. The primary gets conversion
     * actions, and every other node gets ordinary deploy actions. No local package step is planned
     * here.
     */
    @Override
    public List<ClusterActions> getConvertRWClusterActions(RWClusterDeployParams deployParams, List<ClusterNode> clusterNodes) {
        List<ClusterActions> deployActionsList = new ArrayList<>();
        for (ClusterNode clusterNode : clusterNodes) {
            ClusterActions deployActions = new ClusterActions();
            deployActions.setNodeName(clusterNode.getNodeName());
            deployActions.setNodeHost(clusterNode.getNodeHost());
            List<ActionLog> actionLogs = new ArrayList<>();
            if (!clusterNode.isDeployedScmdd()) {
                actionLogs.addAll(secureCmdManager.getDeployActionLogs());
            }
            // 主节点
            if (RWClusterNodeTypeEnum.primary.isNodeType(clusterNode.getNodeType())) {
                // The primary keeps its existing instance, so its actions come from the convert
                // action list.
                actionLogs.addAll(rwClusterManager.getConvertClusterActionLogs(deployParams, clusterNode));
            } else {
                actionLogs.addAll(rwClusterManager.getDeployClusterActionLogs(deployParams, clusterNode));
            }

            deployActions.setActions(actionLogs);
            deployActionsList.add(deployActions);
        }
        return deployActionsList;
    }

    /**
     * 预设转换读写分离集群的参数
     */
    private void preSetConvertRWClusterParams(RWClusterDeployParams deployParams, List<ClusterNode> clusterNodes) {
        // Shares ids, IP list and sync settings with a fresh deploy; the data dir is reused, and the
        // deploy path the other nodes unzip into (<deployPath>/Server) is the one holding the
        // instance's server dir.
        preSetDeployRWClusterParams(deployParams, clusterNodes);
        deployParams.setUseExistDataDir(true);
        if (StringUtils.isBlank(deployParams.getDeployPath())) {
            deployParams.setDeployPath(new File(deployParams.getServerDir()).getParent());
        }
    }

    /**
     * Converts the instance on the primary into a cluster primary, then deploys and creates the
     * other nodes, starts and saves. It runs step by step and returns the first failing result
     * unchanged, with no node lists attached.
     */
    @Override
    public ManagerResult convertRWCluster(RWClusterDeployParams deployParams, List<ClusterNode> clusterNodes, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        // 检查参数
        ManagerResult checkResult = checkDeployRWClusterParams(deployParams, clusterNodes);
        if (!checkResult.isSuccess()) {
            return checkResult;
        }

        long startTime = System.currentTimeMillis();
        // Must run before the primary is found, because it assigns the node ids and the data-dir
        // flag that conversion uses.
        preSetConvertRWClusterParams(deployParams, clusterNodes);

        ClusterNode primaryNode = findClusterPrimaryNode(clusterNodes);
        // Every node that is not primary-typed is collected here, so these are the nodes that get
        // deployed and created below.
        List<ClusterNode> otherNodes = clusterNodes.stream()
                .filter(node -> !RWClusterNodeTypeEnum.primary.isNodeType(node.getNodeType()))
                .collect(Collectors.toList());

        // 转换主节点
        ManagerResult convertResult = rwClusterManager.convertInstanceToPrimaryNode(deployParams, primaryNode, actionCallback, logCallback);
        // Conversion comes first; if it fails, nothing else is attempted.
        if (!convertResult.isSuccess()) {
            return convertResult;
        }

        // 部署主节点
        ManagerResult createResult = rwClusterManager.createPrimaryNode(deployParams, primaryNode, actionCallback, logCallback);
        // The primary is created on top of the converted instance before any other node is
        // deployed.
        if (!createResult.isSuccess()) {
            return createResult;
        }

        // 部署其他节点
        if (!otherNodes.isEmpty()) {
            // Other nodes are deployed in parallel only when there are some, which avoids creating
            // a pool of size zero.
            ManagerResult deployResult = deployClusterNodes(deployParams, otherNodes, actionCallback, logCallback);
            if (!deployResult.isSuccess()) {
                return deployResult;
            }
        }

        // 创建其他节点
        for (ClusterNode nodeParams : otherNodes) {
            // Nodes are created one after another in list order, unlike in deployRWCluster, and
            // the first failure stops the loop.
            if (RWClusterNodeTypeEnum.standby.isNodeType(nodeParams.getNodeType())) {
                ManagerResult createStandbyResult = rwClusterManager.createStandbyNode(deployParams, nodeParams, primaryNode, actionCallback, logCallback);
                if (!createStandbyResult.isSuccess()) {
                    return createStandbyResult;
                }
            }
            if (RWClusterNodeTypeEnum.witness.isNodeType(nodeParams.getNodeType())) {
                ManagerResult createWitnessResult = rwClusterManager.createWitnessNode(deployParams, nodeParams, primaryNode, actionCallback, logCallback);
                if (!createWitnessResult.isSuccess()) {
                    return createWitnessResult;
                }
            }
        }

        // 启动集群
        ManagerResult startResult = rwClusterManager.startCluster(deployParams, primaryNode, actionCallback, logCallback);
        // The cluster is started through the primary; a failure returns before the record is
        // saved.
        if (!startResult.isSuccess()) {
            return startResult;
        }

        // 保存集群信息
        PersistenceClusterInfo clusterInfo = VOConvert.toRWClusterPersistenceInfo(deployParams, clusterNodes);
        // Saved with all input nodes, so the stored record lists the primary and the others with
        // their assigned ids.
        clusterPersistence.save(clusterInfo);

        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;
        logger.info("部署完成！,用时:" + useTime);

        // As in deployRWCluster, the success result carries the saved record.
        return ManagerDataResult.success(new DeployRWClusterResult(clusterInfo));
    }

    /**
     * Builds the plan for adding nodes to a saved cluster, with an optional local-host entry
     * first. Any ManagerException, such as an unknown cluster id, is logged and yields an empty
     * list rather than an error.
     */
    @Override
    public List<ClusterActions> getExpandRwClusterActions(RWClusterExpandParams expandParams,
                                                          List<ClusterNode> clusterNodes) {
        try {
            // The saved record is loaded first, because the expand actions for each node depend on
            // the existing cluster.
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(expandParams.getClusterId());
            List<ClusterActions> expandActionsList = new ArrayList<>();

            // 本机
            if (SystemUtils.isLinuxSystem()) {
                // Unlike the deploy plan, the local address here comes from getLocalIP and not
                // from an IP type.
                String localHostIp = NetworkUtils.getLocalIP();
                if (clusterNodes.stream().noneMatch(clusterNode -> clusterNode.getNodeHost().equals(localHostIp))) {
                    String rootDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).getRootDir();
                    String zipPath = PathUtils.joinPathForLinux(rootDir, ZIP_FILE);
                    if (!new File(zipPath).exists()) {
                        ClusterActions deployActions = new ClusterActions();
                        deployActions.setNodeName(ResourceBundleUtils.getI18nStr("BASE.LOCAL_HOST"));
                        deployActions.setNodeHost(ResourceBundleUtils.getI18nStr("BASE.LOCAL_HOST"));
                        List<ActionLog> actionLogs = new ArrayList<>();
                        actionLogs.addAll(rwClusterManager.getLocalhostPreparedActionLogs());
                        deployActions.setActions(actionLogs);
                        expandActionsList.add(deployActions);
                    }
                }
            }

            for (int i = 0; i < clusterNodes.size(); i++) {
                ClusterNode clusterNode = clusterNodes.get(i);
                // Only the first new node is flagged as the start of the expand. expandRwCluster
                // starts the cluster from clusterNodes.get(0), so both calls must receive the
                // nodes in the same order.
                clusterNode.setStartOfExpand(i == 0);
                List<ActionLog> actionLogs = new ArrayList<>();
                ClusterActions deployActions = new ClusterActions();
                deployActions.setNodeName(clusterNode.getNodeName());
                deployActions.setNodeHost(clusterNode.getNodeHost());
                if (!clusterNode.isDeployedScmdd()) {
                    actionLogs.addAll(secureCmdManager.getDeployActionLogs());
                }

                // 本机
                String localHostIp = NetworkUtils.getLocalIP();
                if (SystemUtils.isLinuxSystem() && StringUtils.equals(clusterNode.getNodeHost(), localHostIp)) {
                    String rootDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir()).getRootDir();
                    String zipPath = PathUtils.joinPathForLinux(rootDir, ZIP_FILE);
                    if (!new File(zipPath).exists()) {
                        actionLogs.addAll(rwClusterManager.getLocalhostPreparedActionLogs());
                    }
                }

                // Expand actions always come last for each node, after any scmdd and local
                // preparation steps.
                actionLogs.addAll(rwClusterManager.getExpandClusterActionLogs(clusterInfo, clusterNode));
                deployActions.setActions(actionLogs);
                expandActionsList.add(deployActions);
            }
            return expandActionsList;
        } catch (ManagerException e) {
            // The error is logged and then swallowed; callers cannot tell an unknown cluster from
            // an empty plan.
            logger.error(e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Turns a missing record into a ManagerException with the id in the message. Public callers
     * catch it and convert it into an error result.
     */
    private PersistenceClusterInfo findRWClusterInfo(String clusterId) throws ManagerException {
        PersistenceClusterInfo clusterInfo = clusterPersistence.getClusterInfo(ClusterTypeEnum.RW_CLUSTER, clusterId);
        if (clusterInfo == null) {
            throw new ManagerException(String.format("未找到读写分离集群: %s", clusterId));
        }
        return clusterInfo;
    }

    /**
     * Builds repmgr names from a 1-based index. For example, 4 gives node4.
     */
    private String getRepmgrNodeName(int index) {
        return String.format("node%d", index);
    }

    /**
     * Numbers the new nodes after the existing ones, expands them in parallel, and saves them into
     * the record only if all succeed. Exceptions from waiting propagate to the caller.
     */
    private ManagerDataResult<DeployRWClusterResult> expandClusterNodes(PersistenceClusterInfo clusterInfo, RWClusterExpandParams expandParams,
                                                                        List<ClusterNode> clusterNodes,
                                                                        Consumer<ActionLog> actionCallback, Consumer<String> logCallback)
            throws ManagerException, ExecutionException, InterruptedException {

        ExecutorService executor = Executors.newFixedThreadPool(clusterNodes.size());
        List<Future<ClusterNodeFutureResult>> expandFutures = new ArrayList<>();
        // Numbering continues from the number of saved nodes. With 3 saved nodes, two new nodes
        // get ids 4 and 5 and names node4 and node5.
        int nodeIndex = clusterInfo.getClusterNodes().size();
        for (ClusterNode clusterNode : clusterNodes) {
            nodeIndex++;
            int nodeId = nodeIndex;
            // Ids are set before the task is submitted, so the worker sees them, and they stay set
            // on the caller's node objects even if the expand fails.
            clusterNode.setNodeId(String.valueOf(nodeId));
            clusterNode.setRepmgrNodeName(getRepmgrNodeName(nodeId));
            // All tasks share the same clusterInfo and the package from expandParams, which
            // expandRwCluster filled during local preparation.
            Future<ClusterNodeFutureResult> deployFuture = executor.submit(() -> {
                ManagerResult expandResult = rwClusterManager.expandClusterNode(expandParams.getDbZip(), clusterInfo, clusterNode,
                        actionCallback, logCallback);
                return new ClusterNodeFutureResult(clusterNode, expandResult);
            });
            expandFutures.add(deployFuture);
        }
        executor.shutdown();
        // 检查结果
        List<ClusterNodeFutureResult> expandResults = new ArrayList<>();
        // Waits for every node; an ExecutionException here is thrown out of this method and caught
        // by expandRwCluster.
        for (Future<ClusterNodeFutureResult> expandFuture : expandFutures) {
            ClusterNodeFutureResult result = expandFuture.get();
            expandResults.add(result);
            logClusterNodeResult("扩展节点", result);
        }

        List<ScmddDeployNodeParams> successNodes = ClusterNodeFutureResult.getSuccessNodes(expandResults);
        if (successNodes.size() == clusterNodes.size()) {
            // The record is extended and saved only on full success, so a partial expand leaves
            // the stored node list unchanged.
            clusterInfo.getClusterNodes().addAll(VOConvert.toPersistenceClusterNodes(clusterNodes));
            clusterPersistence.save(clusterInfo);
            return ManagerDataResult.success(new DeployRWClusterResult(successNodes, Collections.emptyList()));
        }
        // Partial failures are classified the same way as in deploy and standby creation.
        return handleErrorFutureResults("扩展节点", expandResults);
    }

    /**
     * Loads the saved cluster, prepares the local package, expands the nodes, then starts them
     * through the first new node. Any exception, including an unknown cluster id, becomes a system
     * error with empty node lists.
     */
    @Override
    public ManagerDataResult<DeployRWClusterResult> expandRwCluster(RWClusterExpandParams expandParams,
                                                                    List<ClusterNode> clusterNodes,
                                                                    Consumer<ActionLog> actionCallback,
                                                                    Consumer<String> logCallback) {
        try {
            long startTime = System.currentTimeMillis();
            // Looked up first, so an unknown id fails before any local or remote work is done.
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(expandParams.getClusterId());

            // 本机部署环境准备
            if (SystemUtils.isLinuxSystem()) {
                // Uses getLocalIP, the same source as the expand action plan, so plan and
                // execution agree on which node is local.
                String localHostIp = NetworkUtils.getLocalIP();
                ClusterNode localhost = clusterNodes.stream()
                        .filter(clusterNode -> clusterNode.getNodeHost().equals(localHostIp))
                        .findFirst()
                        .orElse(null);
                // The prepared package file goes into expandParams, and expandClusterNodes reads
                // it for every node.
                ManagerResult managerResult = prepareLocalEnv(localhost, file -> expandParams.setDbZip(file), actionCallback, logCallback);
                if (!managerResult.isSuccess()) {
                    return ManagerDataResult.systemErrorResult(managerResult.getMsg(), new DeployRWClusterResult(Collections.emptyList(), Collections.emptyList()));
                }
            }

            ManagerDataResult<DeployRWClusterResult> expandResult = expandClusterNodes(clusterInfo, expandParams, clusterNodes, actionCallback, logCallback);
            if (!expandResult.isSuccess()) {
                return expandResult;
            }

            // Requires at least one new node. The first one is the node flagged as the start of
            // the expand in the action plan.
            ClusterNode firstNode = clusterNodes.get(0);
            // The other nodes are found by host and not by identity, so a second new node on the
            // same host as the first is also left out.
            List<ClusterNode> otherNodes = clusterNodes.stream()
                    .filter(node -> !node.getNodeHost().equals(firstNode.getNodeHost())).collect(Collectors.toList());

            // 启动集群
            ManagerDataResult<ClusterNode> startResult = rwClusterManager.startClusterOfExpand(clusterInfo, firstNode, actionCallback, logCallback);
            // On start failure, the returned node is the one error node and the remaining new
            // nodes count as successful. The nodes are already saved in the record at this point.
            if (!startResult.isSuccess()) {
                ClusterNode failNode = startResult.getData();
                List<ScmddDeployNodeParams> errorNodes = new ArrayList<>(Collections.singleton(failNode));
                List<ScmddDeployNodeParams> successNodes = new ArrayList<>(otherNodes);
                return ManagerDataResult.errorResult(startResult.getErrorCode(), startResult.getMsg(),
                        new DeployRWClusterResult(successNodes, errorNodes));
            }

            long endTime = System.currentTimeMillis();
            long useTime = endTime - startTime;
            logger.info("读写分离集群扩展完成！,用时:" + useTime);
            // The success result carries no node lists.
            return ManagerDataResult.success(new DeployRWClusterResult());
        } catch (Exception e) {
            // Covers ManagerException and waiting exceptions alike; the per-node detail is lost
            // and only the message is kept.
            return ManagerDataResult.systemErrorResult(e.getMessage(), new DeployRWClusterResult(Collections.emptyList(), Collections.emptyList()));
        }
    }

    /**
     * Classifies a partly failed batch. The arping permission error has the highest priority, then
     * standby creation errors, then any other failure. Successful nodes are attached to every
     * result so the caller knows which hosts finished.
     */
    private ManagerDataResult<DeployRWClusterResult> handleErrorFutureResults(String message, List<ClusterNodeFutureResult> futureResults) {
        // Computed once and reused in every branch, so the success list is the same whichever
        // error is reported.
        List<ScmddDeployNodeParams> successNodes = ClusterNodeFutureResult.getSuccessNodes(futureResults);
        // 需求授权arping
        List<ScmddDeployNodeParams> chmodRootNodes = ClusterNodeFutureResult.getErrorCodeNodes(futureResults, "no_chmod_root_arping_error");
        // If any node needs arping permission, only those nodes are reported as failed, even when
        // others failed for other reasons.
        if (!chmodRootNodes.isEmpty()) {
            return ManagerDataResult.errorResult("no_chmod_root_arping_error", "需求授权arping",
                    new DeployRWClusterResult(successNodes, chmodRootNodes));
        }

        // 创建备节点失败
        List<ClusterNodeFutureResult> createFailResults = ClusterNodeFutureResult.getErrorResults(futureResults, "create_standby_node_error");
        // Standby creation failures carry a per-node error message list and a readable text built
        // from those results only.
        if (!createFailResults.isEmpty()) {
            List<ScmddDeployNodeParams> createFailNodes = ClusterNodeFutureResult.getNodes(createFailResults);
            List<DeployNodeErrorMsg> errors = ClusterNodeFutureResult.getNodeErrorMessages(createFailResults);
            String errorText = getUnKnownErrorText(createFailResults);
            return ManagerDataResult.errorResult("create_standby_node_error",
                    String.format("创建备节点失败!\n%s", errorText),
                    new DeployRWClusterResult(successNodes, createFailNodes, errors));
        }

        // 未知异常
        List<ScmddDeployNodeParams> errorResults = ClusterNodeFutureResult.getErrorNodes(futureResults);
        // The message text and the fail list both hold only the failed nodes.
        if (!errorResults.isEmpty()) {
            String errorText = getUnKnownErrorText(ClusterNodeFutureResult.getErrorResults(futureResults));
            return ManagerDataResult.systemErrorResult(String.format("%s异常!\n%s", message, errorText),
                    new DeployRWClusterResult(successNodes, errorResults));
        }

        // Reached when nodes were missing from the success count but none counted as failed, so
        // the fail list is empty.
        return ManagerDataResult.systemErrorResult(String.format("%s未知异常", message),
                new DeployRWClusterResult(successNodes, Collections.emptyList()));
    }

    /**
     * Names are compared exactly, so case or whitespace differences count as different names.
     */
    private boolean isUsedNameRWCluster(List<PersistenceClusterInfo> savedClusters, RWClusterRegisterParams registerParams) {
        return savedClusters.stream()
                .anyMatch(cluster -> cluster.getClusterName().equals(registerParams.getClusterName()));
    }

    /**
     * A cluster counts as already registered when some saved cluster has a node on the same host
     * and the same KES dir. The host alone or the dir alone is not enough.
     */
    private boolean isRegisterRWCluster(List<PersistenceClusterInfo> savedClusters, RWClusterRegisterParams registerParams) {
        return savedClusters.stream().anyMatch(cluster -> {
            List<PersistenceClusterNode> clusterNodes = cluster.getClusterNodes();
            boolean existHost = clusterNodes.stream().anyMatch(node -> node.getNodeHost().equals(registerParams.getNodeHost()));
            boolean existServerDir = cluster.getKesDir().equals(registerParams.getKesDir());
            return existHost && existServerDir;
        });
    }

    /**
     * Rejects a duplicate name first, then an already-registered host and dir pair. Only then does
     * it ask the manager for the cluster info to register.
     */
    @Override
    public ManagerDataResult<PersistenceClusterInfo> checkRegisterRWCluster(RWClusterRegisterParams registerParams) {
        // Only read/write-split clusters are checked, so clusters of other types do not block a
        // name.
        List<PersistenceClusterInfo> savedClusters = clusterPersistence.getClusters(ClusterTypeEnum.RW_CLUSTER);
        if (isUsedNameRWCluster(savedClusters, registerParams)) {
            return ManagerDataResult.systemErrorResult(ResourceBundleUtils.getI18nStr("LOG.CLUSTER_NAME_ALREADY_USE"));
        }
        if (isRegisterRWCluster(savedClusters, registerParams)) {
            return ManagerDataResult.systemErrorResult(ResourceBundleUtils.getI18nStr("LOG.CLUSTER_ALREADY_REGISTER"));
        }
        // The returned info comes straight from the manager; nothing is saved here.
        return rwClusterManager.getRegisterClusterInfo(registerParams);
    }

    /**
     * Registration is fully delegated and nothing is saved by this class.
     */
    @Override
    public ManagerResult registerRWCluster(RWClusterRegisterParams registerParams,
                                           Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        return rwClusterManager.registerCluster(registerParams, actionCallback, logCallback);
    }

    /**
     * Optionally stops the cluster and removes its deploy dir, then deletes the stored record.
     * When removeCluster is false, only the record is deleted and the nodes are left untouched.
     */
    @Override
    public ManagerResult removeRwCluster(RWClusterRemoveParams removeParams, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(removeParams.getClusterId());
            // The running state is read live through the manager, and stop is attempted only when
            // it reports running.
            if (removeParams.isRemoveCluster()) {
                RWClusterInfo rwClusterInfo = rwClusterManager.getClusterInfo(clusterInfo);
                // A failed stop returns before the deploy dir or the record is touched.
                if (rwClusterInfo.isRunning()) {
                    ManagerResult stopResult = rwClusterManager.stopCluster(clusterInfo, logCallback);
                    if (!stopResult.isSuccess()) {
                        return stopResult;
                    }
                }
                // Runs only after a successful stop, or right away if the cluster was not running;
                // a failure keeps the stored record.
                ManagerResult result = rwClusterManager.removeClusterDeployDir(clusterInfo);
                if (!result.isSuccess()) {
                    return result;
                }
            }
            if (removeParams.isRemoveScmdd()) {
            }
            // Deleting the record is the last step, reached only when every requested removal
            // succeeded.
            clusterPersistence.remove(clusterInfo);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * Builds live info for every saved cluster, one manager call per cluster in stored order.
     */
    @Override
    public List<RWClusterInfo> getRWClusters() {
        List<PersistenceClusterInfo> savedClusters = clusterPersistence.getClusters(ClusterTypeEnum.RW_CLUSTER);
        return savedClusters.stream().map(rwClusterManager::getClusterInfo).collect(Collectors.toList());
    }

    /**
     * Like the operations below, it loads the saved record by id, hands it to the manager and
     * turns an unknown id into an error result with the lookup message.
     */
    @Override
    public ManagerDataResult<RWClusterInfo> getRWClusterInfo(String clusterId) {
        try {
            PersistenceClusterInfo persistenceInfo = findRWClusterInfo(clusterId);
            RWClusterInfo clusterInfo = rwClusterManager.getClusterInfo(persistenceInfo);
            return ManagerDataResult.success(clusterInfo);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Returns the stored record itself without asking the manager.
     */
    @Override
    public ManagerDataResult<PersistenceClusterInfo> getRWClusterPersistenceInfoById(String clusterId) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return ManagerDataResult.success(clusterInfo);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * The manager's result, including its live cluster info, is returned unchanged.
     */
    @Override
    public ManagerDataResult<RWClusterInfo> startRWCluster(String clusterId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.startCluster(clusterInfo, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<RWClusterInfo> stopRWCluster(String clusterId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.stopCluster(clusterInfo, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Restart is a single manager call; this class does not run stop and start separately.
     */
    @Override
    public ManagerDataResult<RWClusterInfo> restartRWCluster(String clusterId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.restartCluster(clusterInfo, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * The target node id and dry-run flag are passed through; with dry run the manager's result
     * describes the switchover without it being requested here.
     */
    @Override
    public ManagerDataResult<RWClusterInfo> switchoverRWCluster(RWClusterSwitchoverParams params, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(params.getClusterId());
            return rwClusterManager.switchover(clusterInfo, params.getNodeId(), params.isDryRun(), logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<List<ClusterNodeCheckResult>> oneCheckRWCluster(String clusterId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.oneCheckRWCluster(clusterInfo, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * The whole params object goes to the manager along with the loaded record.
     */
    @Override
    public ManagerResult changePasswordRWCluster(RWClusterChagenPasswordParams params) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(params.getClusterId());
            return rwClusterManager.changePassword(clusterInfo, params);
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * Rejoins the given fault node to the saved cluster through the manager.
     */
    @Override
    public ManagerResult rejoinRWCluster(String clusterId, String nodeId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.rejoinFaultNode(clusterInfo, nodeId, logCallback);
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    /**
     * Deletes only the stored record and leaves the cluster's nodes untouched, unlike
     * removeRwCluster.
     */
    @Override
    public ManagerResult removeRWClusterById(String clusterId) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            clusterPersistence.remove(clusterInfo);
            return ManagerResult.success();
        } catch (ManagerException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<RWClusterNodeDetail> getRWClusterNodeInfo(String clusterId, String nodeId) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.getClusterNodeDetail(clusterInfo, nodeId);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<RWClusterConfigDetail> getRWClusterConfigDetail(String clusterId) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.getRWClusterConfigDetail(clusterInfo);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * lineNum is passed through unchecked; an unknown cluster gives an empty string as data.
     */
    @Override
    public ManagerDataResult<String> getRWClusterNodeLogs(String clusterId, String nodeId, int lineNum) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.getClusterNodeLogs(clusterInfo, nodeId, lineNum);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<List<KBCheckItemGroup>> checkRWCluster(String clusterId) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.kbCheckNode(clusterInfo);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public List<RWClusterParam> getDBParams() {
        return rwClusterManager.getDBParams();
    }

    @Override
    public List<RWClusterParam> getClusterParams() {
        return rwClusterManager.getClusterParams();
    }

    /**
     * The parameter is read from the live cluster, not from the stored record, using the record
     * only to reach the nodes.
     */
    @Override
    public ManagerDataResult<String> getRemoteClusterParam(String clusterId, String paramName) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.getRemoteClusterParam(clusterInfo, paramName);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<String> getRemoteDatabaseParam(String clusterId, String paramName) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.getRemoteDatabaseParam(clusterInfo, paramName);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * The params list goes to the manager as is; this class does not filter or validate the names.
     */
    @Override
    public ManagerResult setRemoteParam(String clusterId, List<RWClusterParam> params) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.setRemoteParam(clusterInfo, params);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * The dry-run flag is passed through unchanged to the manager.
     */
    @Override
    public ManagerDataResult<RWClusterInfo> pauseAuto(String clusterId, boolean isDryRun, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.pauseAuto(clusterInfo, isDryRun, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<RWClusterInfo> unpauseAuto(String clusterId, boolean isDryRun, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.unpauseAuto(clusterInfo, isDryRun, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Starts the database on one node, selected by its cluster node id.
     */
    @Override
    public ManagerResult nodeStartdb(String clusterId, String clusterNodeId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.nodeStartdb(clusterInfo, clusterNodeId, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerResult nodeRecoveryToCluster(String clusterId, String clusterNodeId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.nodeRecoveryToCluster(clusterInfo, clusterNodeId, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Sends every saved node id except the given primary id as the nodes to remove from the
     * cluster. For example, saved ids "1", "2", "3" with primary "2" give ["1", "3"]. An id that
     * matches no node leaves all nodes in the list.
     */
    @Override
    public ManagerResult reduceOtherNodes(String clusterId, String clusterPrimaryNodeId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            List<String> reduceNodesId = clusterInfo.getClusterNodes().stream()
                    .map(PersistenceClusterNode::getNodeId)
                    .filter(nodeId -> !nodeId.equals(clusterPrimaryNodeId))
                    .collect(Collectors.toList());
            return rwClusterManager.reduceOtherNodes(clusterInfo, clusterPrimaryNodeId, reduceNodesId, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Promotes the given node through the manager; the stored record is not updated here.
     */
    @Override
    public ManagerResult nodeUpgradePrimary(String clusterId, String clusterNodeId, Consumer<String> logCallback) {
        try {
            PersistenceClusterInfo clusterInfo = findRWClusterInfo(clusterId);
            return rwClusterManager.nodeUpgradePrimary(clusterInfo, clusterNodeId, logCallback);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }
}
