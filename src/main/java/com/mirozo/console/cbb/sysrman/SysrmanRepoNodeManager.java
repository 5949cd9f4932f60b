/*
 * Declares the operations on backup repository nodes: checking and deploying a new node, listing
 * its deploy steps, checking and uninstalling a saved node, and listing the saved nodes.
 */
package com.mirozo.console.cbb.sysrman;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.model.UninstallRepoNode;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;

import java.util.List;
import java.util.function.Consumer;

public interface SysrmanRepoNodeManager {

    ManagerDataResult<List<CheckItem>> checkDeployRepoNode(DeployRepoNode node);

    List<ActionLog> getDeployRepoActions(DeployRepoNode node);

    ManagerResult deployRepoNode(DeployRepoNode repoNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback);

    ManagerDataResult<List<CheckItem>> checkSavedRepoNode(RepoNode node);

    ManagerResult uninstallRepoNode(UninstallRepoNode repoNode, Consumer<ActionLog> actionCallback, Consumer<String> logCallback);

    List<RepoNodePersistenceObject> getRepoNodes();
}
