/*
 * Contract for putting a Kingbase server onto a deployment node and removing it again.
 * getDeployActions lets a caller list the planned steps beforehand. deployNode and uninstallNode
 * take an action callback for step progress and a log callback for text messages.
 */
package com.mirozo.console.cbb.common.deploy;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.deploy.model.DeployNode;
import com.mirozo.console.cbb.common.model.ManagerResult;

import java.util.List;
import java.util.function.Consumer;

public interface DeployDbManager {

    /**
     * 获取部署动作
     *
     * @param node
     * @return
     */
    List<ActionLog> getDeployActions(DeployNode node);

    /**
     * 部署Kingbase节点
     *
     * @param node
     * @return
     */
    ManagerResult deployNode(DeployNode node, Consumer<ActionLog> actionCallback, Consumer<String> logCallback);

    /**
     * 卸载Kingbase节点
     *
     * @param node
     * @return
     */
    ManagerResult uninstallNode(DeployNode node, Consumer<ActionLog> actionCallback, Consumer<String> logCallback);

}
