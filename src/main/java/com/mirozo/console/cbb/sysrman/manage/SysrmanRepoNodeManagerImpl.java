/*
 * Manages sysrman repository nodes: checks before deployment, deployment, checks on saved nodes,
 * uninstallation and listing. Deploy and uninstall delegate to DeployDbManager and change the
 * persisted node list only after success, so stored records match nodes that were deployed and not
 * yet removed. Both check methods choose a securecmdd or SSH connection check by connect type,
 * stop after a failed connection, and otherwise open a stored session for the server directory
 * check, disconnecting in finally.
 */
package com.mirozo.console.cbb.sysrman.manage;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.DeployDbManager;
import com.mirozo.console.cbb.common.deploy.RemoteManager;
import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.persistence.Persistence;
import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.model.UninstallRepoNode;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysrmanRepoNodeManagerImpl extends RemoteManager implements SysrmanRepoNodeManager {

    @Autowired
    private DeployDbManager deployManager;

    @Autowired
    private SysrmanCheck sysrmanCheck;

    @Autowired
    private Persistence<RepoNodePersistenceObject> repoNodePersistence;

    /**
     * Returns success with the list of check items even when a check fails; the failure is
     * recorded in the items. Only a ManagerException becomes a system error result.
     */
    @Override
    public ManagerDataResult<List<CheckItem>> checkDeployRepoNode(DeployRepoNode node) {
        try {
            List<CheckItem> checkItems = new ArrayList<>();
            CheckItem connectItem;

            if (ConnectTypeEnum.SECURECMDD.equals(node.getConnectType())) {
                connectItem = sysrmanCheck.checkSecurecmddConnect(node);
            } else {
                connectItem = sysrmanCheck.checkSSHConnect(node);
            }
            checkItems.add(connectItem);

            // Stops after a failed connection check because the directory check needs a session;
            // finally still calls disconnect although none was opened.
            if (!connectItem.isSuccess()) {
                return ManagerDataResult.success(checkItems);
            }

            connectAndStore(node, log -> {
            });
            String serverDir = node.getServerDir();
            // Uses the server directory given on the node being deployed.
            CheckItem serverDirItem = sysrmanCheck.checkDeployServerDir(serverDir);
            checkItems.add(serverDirItem);
            return ManagerDataResult.success(checkItems);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    @Override
    public List<ActionLog> getDeployRepoActions(DeployRepoNode node) {
        return deployManager.getDeployActions(node);
    }

    /**
     * A failed deployment result is returned unchanged and nothing is saved; on success the node
     * is converted and saved as a persistence record.
     */
    @Override
    public ManagerResult deployRepoNode(DeployRepoNode repoNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        ManagerResult deployResult = deployManager.deployNode(repoNode, actionCallback, logCallback);

        if (!deployResult.isSuccess()) {
            return deployResult;
        }

        repoNodePersistence.save(SysrmanBeanConvert.toRepoNodePo(repoNode));
        return ManagerResult.success();
    }

    /**
     * Same flow as the deployment check, but the directory checked is the default server directory
     * rather than one from the node, and checkSavedServeDir is used.
     */
    @Override
    public ManagerDataResult<List<CheckItem>> checkSavedRepoNode(RepoNode node) {
        try {
            List<CheckItem> checkItems = new ArrayList<>();
            CheckItem connectItem;

            if (ConnectTypeEnum.SECURECMDD.equals(node.getConnectType())) {
                connectItem = sysrmanCheck.checkSecurecmddConnect(node);
            } else {
                connectItem = sysrmanCheck.checkSSHConnect(node);
            }

            checkItems.add(connectItem);

            if (!connectItem.isSuccess()) {
                return ManagerDataResult.success(checkItems);
            }

            connectAndStore(node, log -> {
            });
            String serverDir = SysrmanDefaultValue.getDefaultServerDir();
            CheckItem serverDirItem = sysrmanCheck.checkSavedServeDir(serverDir);
            checkItems.add(serverDirItem);
            return ManagerDataResult.success(checkItems);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        } finally {
            disconnectSessionOfStore();
        }
    }

    /**
     * Uninstalls a node known only by its persisted ID: an unknown ID returns
     * INVALID_PERSISTENCE_ID. The deploy node is rebuilt from the stored record plus the SSH
     * password from the request, and the record is removed only after the uninstall succeeds.
     */
    @Override
    public ManagerResult uninstallRepoNode(UninstallRepoNode repoNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback) {
        RepoNodePersistenceObject po = repoNodePersistence.get(repoNode.getId());

        if (po == null) {
            return ManagerResult.error("INVALID_PERSISTENCE_ID", String.format("无效ID:%s", repoNode.getId()));
        }

        ManagerResult uninstallResult = deployManager.uninstallNode(SysrmanBeanConvert.toDeployNode(po, repoNode.getSshPassword()), actionCallback, logCallback);

        if (!uninstallResult.isSuccess()) {
            return uninstallResult;
        }

        repoNodePersistence.remove(po.getId());
        return ManagerResult.success();
    }

    /**
     * Returns every persisted repository node record as stored, with no connection checks.
     */
    @Override
    public List<RepoNodePersistenceObject> getRepoNodes() {
        return repoNodePersistence.getList();
    }
}
