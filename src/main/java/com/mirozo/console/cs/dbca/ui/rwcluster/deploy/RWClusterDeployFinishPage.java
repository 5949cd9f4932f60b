/*
 * Final page of the read-write cluster deployment wizard. It hands the base finish page the deploy
 * parameters, node list and success title from the shared model. It also turns on the backup
 * option, which opens a backup-creation window for the deployed cluster.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.deploy;

import com.mirozo.console.cbb.rwcluster.manage.model.ClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.AbstractClusterFinishPage;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.cs.sysrman.backup.CreateBackupFrame;

import java.util.List;

/**
 * 读写分离集群部署完成页
 */
public class RWClusterDeployFinishPage extends AbstractClusterFinishPage {

    private final RWClusterDeployModel model;

    public RWClusterDeployFinishPage(RWClusterDeployModel model) {
        this.model = model;
        // Turns on the inherited backup flag; navBackup below supplies what the backup option
        // opens.
        isShowBackup = true;
    }

    @Override
    protected ClusterDeployParams supplyDeployParams() {
        return model.getDeployParams();
    }

    @Override
    protected List<ClusterNode> supplyDeployNodes() {
        return model.getClusterNodes();
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.DEPLOY_RW_CLUSTER_SUCCESS");
    }

    @Override
    protected void navBackup() {
        // The backup instance is built from the model's cluster info, and the completion callback
        // does nothing.
        CreateBackupFrame backupFrame = new CreateBackupFrame(BackupInstance.buildByRwCluster(model.getClusterInfo()),
            o -> {
            });
        KConsoleGUI.openSubFrame(backupFrame);
    }
}
