/*
 * Runs the conversion step by step. The action list comes from the HA manager for the model's
 * deploy params and nodes, and a background conversion worker executes it, reporting action status
 * and log lines back into the page. When the worker reports success, the persisted record of the
 * original instance is dropped before the base page's success callback runs. The deploy params
 * also serve as the secure command daemon parameters.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterActions;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.DeployRWClusterResult;
import com.mirozo.console.cbb.securecmdd.model.SecurecmddParams;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterProcessPage;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterConvertWorker;
import com.mirozo.swing.layout.IActionRouter;

import java.util.List;
import java.util.function.Consumer;

public class RWClusterConvertDeployPage extends AbstractClusterProcessPage {

    private RWClusterConvertModel convertEntity;


    public RWClusterConvertDeployPage(IActionRouter router, RWClusterConvertModel convertEntity) {
        super(router);
        this.convertEntity = convertEntity;
    }

    @Override
    protected List<ClusterActions> getClusterActions() {
        HaManager haManager = SpringUtils.getBean(HaManager.class);
        return haManager.getConvertRWClusterActions(convertEntity.getDeployParams(), convertEntity.getClusterNodes());
    }

    /**
     * Removes only the stored persistence entry by instance name, and relies on the instance that
     * the loading page put into the model.
     */
    private void dropSaveInstance() {
        PersistenceInstance instance = convertEntity.getInstance();
        InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
        instanceManager.dropInstancePersistence(instance.getInstanceName());

    }

    @Override
    protected void deployCluster(List<ClusterNode> nodes, Consumer<ManagerResult> successCallback) {
        new RWClusterConvertWorker(convertEntity.getDeployParams(),
                nodes,
                this::changeActionStatus,
                this::appendLog,
                result -> {
                    // The record is dropped before successCallback, so the base page sees success
                    // only after the old instance entry is gone. The saved cluster goes to the
                    // model for the finish page's backup step, as in the deploy wizard.
                    convertEntity.setClusterInfo(((ManagerDataResult<DeployRWClusterResult>) result).getData().getPersistenceClusterInfo());
                    dropSaveInstance();
                    successCallback.accept(result);
                },
                o -> resetPageButtons()).execute();

    }

    @Override
    protected SecurecmddParams getScmdDeployParams() {
        // The deploy params object is returned as SecurecmddParams, so the same object carries the
        // daemon settings.
        return convertEntity.getDeployParams();
    }

    @Override
    protected List<ClusterNode> getClusterNodes() {
        return convertEntity.getClusterNodes();
    }
}
