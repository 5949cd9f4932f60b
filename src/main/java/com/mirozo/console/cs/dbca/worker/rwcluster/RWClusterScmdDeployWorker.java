/*
 * Deploys the secure command daemon for a read-write splitting cluster to a set of nodes,
 * streaming progress to the page, and recovers from two root-privilege failures by asking the user
 * for root passwords. getResult runs the deployment and publishes action logs and plain logs,
 * which process forwards through processActionLogAndLog. On success the unchanged node list goes
 * to the success callback. On a missing root command directory or a failed environment init, a
 * RootPasswordDialog lets the user either supply root passwords, which chains
 * RWClusterScmdInitEnvWorker and RWClusterScmdStartWorker, or run the shown commands by hand; each
 * recovery path ends in the same success callback.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.RootPasswordDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * @className: RWClusterScmdDeployWorker
 * @description: 为读写分离集群部署高可用组件的异步工人
 */
public class RWClusterScmdDeployWorker extends AbstractRWClusterScmdWorker {
    /**
     * Used only to reset the page's buttons from the third RootPasswordDialog callback.
     */
    private final AbstractClusterProcessPage page;
    private final Consumer<List<ScmddDeployNodeParams>> successCallback;


    public RWClusterScmdDeployWorker(AbstractClusterProcessPage page, SecurecmddParams deployParams, List<ScmddDeployNodeParams> deployNodes,
                                     Consumer<ActionLog> actionConsumer, Consumer<String> logConsumer, Consumer<List<ScmddDeployNodeParams>> successCallback,
                                     Consumer<Object> errorCallback) {
        super(deployParams, deployNodes, actionConsumer, logConsumer, errorCallback);
        this.page = page;
        this.successCallback = successCallback;
    }

    @Override
    ManagerResult getResult() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        // HaManager gets a copy of deployNodes, and publish queues both log kinds so process can
        // forward them.
        return haManager.deployScmdd(deployParams, new ArrayList<>(deployNodes), actionLog -> this.publish(actionLog),
                log -> this.publish(log));
    }

    @Override
    protected void process(List<Object> chunks) {
        processActionLogAndLog(chunks);
    }

    private ScmddDeployNodeParams findNodeByHost(List<ScmddDeployNodeParams> nodes, String host) {
        // Returns the first node whose host equals the given host, or null when none matches.
        return nodes.stream().filter(node -> node.getNodeHost().equals(host)).findFirst().orElse(null);
    }

    private List<ScmddDeployNodeParams> updateDeployNodesRootPassword(List<ScmddDeployNodeParams> rootNodes) {
        // peek sets rootPassword on the node objects already in deployNodes, so the returned list
        // holds the same, now changed, instances. For example, with deploy nodes on hosts A and B
        // and a root entry for B carrying password p, B gets rootPassword p and A is left as it
        // was.
        return deployNodes.stream().peek(node -> {
            ScmddDeployNodeParams rootNode = findNodeByHost(rootNodes, node.getNodeHost());
            if (rootNode != null) {
                node.setRootPassword(rootNode.getNodePassword());
            }
        }).collect(Collectors.toList());
    }

    /**
     * The dialog's nodes carry the root password as their node password; the start runs with them,
     * and only after it succeeds are those passwords copied onto deployNodes.
     */
    private void onConfirmStartRootPassword(List<ScmddDeployNodeParams> rootNodes) {
        new RWClusterScmdStartWorker(deployParams, rootNodes, actionConsumer, logConsumer,
                result -> {
                    List<ScmddDeployNodeParams> newDeployNodes = updateDeployNodesRootPassword(rootNodes);
                    successCallback.accept(newDeployNodes);
                }, errorCallback)
                .execute();
    }

    private void onConfirmInitRootPassword(List<ScmddDeployNodeParams> rootNodes, List<ScmddDeployNodeParams> failNodes) {
        // Order matters: the environment is initialised with the root-credential nodes first, and
        // only when that succeeds is the daemon started on the failed nodes, after which passwords
        // are copied onto deployNodes.
        new RWClusterScmdInitEnvWorker(deployParams, rootNodes, logConsumer,
                initResult ->
                        new RWClusterScmdStartWorker(deployParams, failNodes, actionConsumer, logConsumer,
                                result -> {
                                    List<ScmddDeployNodeParams> newDeployNodes = updateDeployNodesRootPassword(rootNodes);
                                    successCallback.accept(newDeployNodes);
                                }, errorCallback)
                                .execute(), errorCallback).execute();
    }

    private void onManualInitRootPassword(List<ScmddDeployNodeParams> failNodes) {
        // When the user ran the init script by hand, only the start is retried on the failed
        // nodes, and the original node list is reported unchanged.
        new RWClusterScmdStartWorker(deployParams, failNodes, actionConsumer, logConsumer,
                result -> successCallback.accept(deployNodes), errorCallback).execute();
    }

    @Override
    void handleResult(ManagerResult result) {
        ManagerDataResult<List<ScmddDeployNodeParams>> dataResult = (ManagerDataResult<List<ScmddDeployNodeParams>>) result;
        if (dataResult.isSuccess()) {
            successCallback.accept(deployNodes);
        } else {
            String errorCode = result.getErrorCode();
            String scmdDir = deployParams.getScmdDir();
            // On failure the data holds the nodes that failed, which both dialogs list.
            List<ScmddDeployNodeParams> failNodes = dataResult.getData();
            // Only these two error codes open a dialog; for any other failure neither branch runs.
            if ("not_exist_root_cmd_dir_error".equals(errorCode)) {
                // The first callback retries the start with root passwords, the second treats the
                // problem as resolved and reports success with the original nodes, and the third
                // resets the page buttons.
                RootPasswordDialog dialog = new RootPasswordDialog(rootNodes -> onConfirmStartRootPassword(rootNodes),
                        nodes -> successCallback.accept(deployNodes),
                        o -> {
                            page.resetPageButtons();
                        });
                String cmd = String.format("1. %s\n2. %s: %s\n3. %s: %s",
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.USE_ROOT_LOGIN"),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"), String.format("%s/bin/sys_HAscmdd.sh init", scmdDir),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"), String.format("%s/bin/sys_HAscmdd.sh start", scmdDir));

                dialog.open(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ROOT_CHMOD_SCMD"), cmd, failNodes);
            }
            if ("scmdd_init_error".equals(errorCode)) {
                // Here the first callback runs init and then start with root passwords, while the
                // second only retries the start on the failed nodes.
                RootPasswordDialog dialog = new RootPasswordDialog(rootNodes -> onConfirmInitRootPassword(rootNodes, failNodes),
                        nodes -> onManualInitRootPassword(failNodes),
                        o -> {
                            page.resetPageButtons();
                        });
                // The manual step passes the deploy user to the script, for example
                // D/root_cmd/root_env_init.sh followed by that user name.
                String cmd = String.format("1. %s\n2. %s: %s",
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.USE_ROOT_LOGIN"),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"), String.format("%s/root_cmd/root_env_init.sh %s", scmdDir, deployParams.getDeployUser()));
                dialog.open(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ROOT_CHMOD_SCMD"), cmd, failNodes);
            }
        }
    }
}
