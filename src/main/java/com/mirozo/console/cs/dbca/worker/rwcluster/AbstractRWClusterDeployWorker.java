/*
 * Runs a cluster deploy step off the event thread, and on the event thread turns a failed result
 * into a recovery dialog that can lead to a retry. Subclasses supply the backend call through
 * getResult, the arping directory, and continueDeploy, which starts a fresh worker with the same
 * shared deployNodes list. handleResult first copies each returned node's continueAction onto the
 * matching entries in deployNodes, matched by host. The error code then picks one of three paths:
 * a root-password prompt for arping permission, a redeploy-or-skip choice for primary or standby
 * creation, or a plain error message.
 */
package com.mirozo.console.cs.dbca.worker.rwcluster;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.action.ActionStatus;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.rwcluster.manage.enums.ActionEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployNodeErrorMsg;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.securecmdd.model.ScmddDeployNodeParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.DeployNodeErrorDialog;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.RootPasswordDialog;
import com.mirozo.swing.dialog.KDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * AbstractRWClusterDeployWorker
 *
 */
public abstract class AbstractRWClusterDeployWorker extends AbstractRWClusterWorker {

    /**
     * Page whose action statuses and buttons are reset when a deploy is retried or abandoned.
     */
    protected final AbstractClusterProcessPage page;

    /**
     * Shared across retries, because continueDeploy passes this same list on. Root passwords and
     * continueAction values written here carry into the next worker.
     */
    protected final List<ClusterNode> deployNodes;

    /**
     * Called on the event thread with the whole result, only when the backend reports success.
     */
    protected final Consumer<ManagerResult> successCallback;

    public AbstractRWClusterDeployWorker(
            AbstractClusterProcessPage page,
            List<ClusterNode> deployNodes,
            Consumer<ActionLog> actionConsumer,
            Consumer<String> logConsumer,
            Consumer<ManagerResult> successCallback,
            Consumer<Object> errorCallback) {
        super(actionConsumer, logConsumer, errorCallback);
        this.page = page;
        this.deployNodes = deployNodes;
        this.successCallback = successCallback;
    }

    @Override
    protected void process(List<Object> chunks) {
        // Receives the ActionLog and String chunks that subclass getResult calls pass to publish.
        processActionLogAndLog(chunks);
    }

    /**
     * 获取arping存放目录
     *
     * @return arping存放目录
     */
    abstract String getArpingDir();

    /**
     * 修复错误继续部署
     */
    public abstract void continueDeploy();

    /**
     * Matches on the exact host string and returns the first match. Returns null when no entry has
     * that host, e.g. null for "hostC" when the list holds only "hostA" and "hostB".
     */
    private ScmddDeployNodeParams findNodeByHost(List<ScmddDeployNodeParams> nodes, String host) {
        return nodes.stream().filter(node -> node.getNodeHost().equals(host)).findFirst().orElse(null);
    }

    /**
     * 从返回结果更新节点的root密码
     */
    private void updateDeployNodesRootPassword(List<ScmddDeployNodeParams> rootNodes) {
        // Nodes in deployNodes with no matching host in rootNodes keep the password they already
        // had.
        for (ClusterNode clusterNode : deployNodes) {
            ScmddDeployNodeParams nodeParams = findNodeByHost(rootNodes, clusterNode.getNodeHost());
            if (nodeParams != null) {
                clusterNode.setRootPassword(nodeParams.getNodePassword());
            }
        }
    }

    /**
     * 从返回结果更新节点的操作状态
     */
    private void updateDeployNodesContinueAction(List<ScmddDeployNodeParams> nodes) {
        // Uses the same host matching; unmatched nodes keep their previous continueAction.
        for (ClusterNode clusterNode : deployNodes) {
            ScmddDeployNodeParams nodeParams = findNodeByHost(nodes, clusterNode.getNodeHost());
            if (nodeParams != null) {
                clusterNode.setContinueAction(nodeParams.getContinueAction());
            }
        }
    }

    /**
     * 当部署失败时，重新部署数据库实例
     *
     * @param failedNodes 部署失败的节点
     */
    private void reDeployNodesOnError(List<ScmddDeployNodeParams> failedNodes) {
        // peek changes the failed node params themselves, so each gets CREATE_KES_DIR. The
        // collected list holds those same objects, which are then copied onto deployNodes.
        List<ScmddDeployNodeParams> reDeployNodes = failedNodes.stream().peek(node -> node.setContinueAction(
                ActionEnum.CREATE_KES_DIR)).collect(Collectors.toList());
        updateDeployNodesContinueAction(reDeployNodes);
        for (ScmddDeployNodeParams reDeployNode : reDeployNodes) {
            // Resets the displayed CREATE_KES_DIR status for each failed host before the retry
            // starts.
            page.resetActionStatus(reDeployNode.getNodeHost(), ActionEnum.CREATE_KES_DIR);
        }
        // Starts a new worker, which runs with the deployNodes just updated.
        continueDeploy();
    }

    @Override
    void handleResult(ManagerResult result) {
        // This is an unchecked cast. The DeployRWClusterResult data is read only in the failure
        // branch.
        ManagerDataResult<DeployRWClusterResult> dataResult = (ManagerDataResult<DeployRWClusterResult>) result;
        if (result.isSuccess()) {
            successCallback.accept(result);
        } else {
            String errorCode = result.getErrorCode();
            DeployRWClusterResult deployResult = dataResult.getData();
            List<ScmddDeployNodeParams> successNodes = deployResult.getSuccessNodes();
            List<ScmddDeployNodeParams> failedNodes = deployResult.getFailNodes();
            // 所有节点更新continueAction
            List<ScmddDeployNodeParams> allNodes = new ArrayList<>();
            allNodes.addAll(successNodes);
            allNodes.addAll(failedNodes);
            // Done for every error code before any dialog opens, so deployNodes already hold the
            // backend's reported actions even if the user then cancels.
            updateDeployNodesContinueAction(allNodes);
            if ("no_chmod_root_arping_error".equals(errorCode)) {
                // 部署时检查节点是否有arping的权限
                String arpingPath = String.format("%s/arping", getArpingDir());

                // The dialog takes three callbacks. Confirmed passwords are stored on deployNodes
                // by host, then the deploy continues. Manual handling marks each node
                // MANUAL_CHMOD_ROOT_ARPING and logs CHMOD_ROOT_ARPING as SUCCESS. Cancel only
                // re-enables the page buttons. The lambda parameter named deployNodes is the
                // dialog's list, not the field.
                RootPasswordDialog dialog = new RootPasswordDialog(deployNodes -> {
                    // 密码校验通过
                    updateDeployNodesRootPassword(deployNodes);
                    continueDeploy();
                }, nodes -> {
                    // 用户选择手动处理赋权问题
                    List<Object> actionLogs = new ArrayList<>();
                    nodes.forEach(node -> {
                        // Sets continueAction on the node objects that the dialog hands to this
                        // callback.
                        node.setContinueAction(ActionEnum.MANUAL_CHMOD_ROOT_ARPING);
                        ActionLog actionLog = new ActionLog(
                                ActionEnum.CHMOD_ROOT_ARPING,
                                node.getNodeHost(),
                                ActionStatus.SUCCESS);
                        actionLogs.add(actionLog);
                    });
                    // 更新节点操作状态和日志
                    SwingUtilities.invokeLater(() -> processActionLogAndLog(actionLogs));
                    updateDeployNodesContinueAction(nodes);
                    continueDeploy();
                }, o -> page.resetPageButtons());

                // Builds the manual steps shown to the user. With arpingPath "/opt/bin/arping"
                // they read: log in as root, call chown root:root /opt/bin/arping, call chmod u+s
                // /opt/bin/arping.
                String cmd = String.format("1. %s\n2. %s: chown root:root %s\n3. %s：chmod u+s %s",
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.USE_ROOT_LOGIN"),
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"),
                        arpingPath,
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"),
                        arpingPath);

                // Only the failed nodes are offered for password entry.
                dialog.open(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.ROOT_CHMOD_ARPING"), cmd, failedNodes);

            } else if ("create_primary_node_error".equals(errorCode)
                    || "create_standby_node_error".equals(errorCode)) {
                // Picks the message according to whether a primary or a standby node failed.
                String errorMs = "create_primary_node_error".equals(errorCode) ?
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CREATE_PRIMARY_FAILED") :
                        KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CREATE_STANDBY_FAILED");
                // 部署主备节点时出现异常，需出现重新部署数据库实例或跳过
                List<DeployNodeErrorMsg> nodeErrors = deployResult.getFailErrors();
                // The dialog offers three choices: redeploy the failed nodes from CREATE_KES_DIR,
                // continue with the continueAction values already copied, or cancel and re-enable
                // the buttons.
                DeployNodeErrorDialog dialog = new DeployNodeErrorDialog(
                        o -> reDeployNodesOnError(failedNodes),
                        o -> continueDeploy(), o -> page.resetPageButtons());
                dialog.open(errorMs, nodeErrors);
            } else {
                // Any other error code ends the run with a message and no retry. errorCallback is
                // not called on this path.
                KDialog.error(KConsoleGUI.getCurrentFrame(), result.getMsg());
                // 部署失败让按钮可以继续点击
                page.resetPageButtons();
            }
        }
    }

}
