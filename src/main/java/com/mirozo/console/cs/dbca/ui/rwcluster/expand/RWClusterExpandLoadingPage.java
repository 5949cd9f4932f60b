/*
 * Loads the stored record of the cluster chosen for expansion and converts it into the
 * RWClusterInfo that the later expansion pages read from the shared model. initData starts a
 * background worker keyed by cluster id and shows its progress in the loading panel. On success it
 * stores the converted info and advances the router. Without an id it only shows an error and
 * never advances.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.enums.BmjFlagEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractLoadingTempPage;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterGetClusterWorker;
import com.mirozo.swing.layout.IRouter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * @title RWClusterExpandLoadingPage
 */

public class RWClusterExpandLoadingPage extends AbstractLoadingTempPage {

    private final IRouter router;

    private final RWClusterExpandModel expandEntity;

    public RWClusterExpandLoadingPage(IRouter router, RWClusterExpandModel expandEntity) {
        this.router = router;
        this.expandEntity = expandEntity;
    }

    @Override
    protected void initData() {
        // A blank or null id stops here with an error label, so the router stays on this page and
        // clusterInfo is never set.
        if (StringUtils.isNotBlank(expandEntity.getClusterId())) {
            new RWClusterGetClusterWorker(expandEntity.getClusterId(),
                    loadingData -> this.loadingPanel.changeLoading(loadingData),
                    clusterInfo -> {
                        // 查询到的离线数据对象
                        expandEntity.setClusterInfo(toClusterInfo(clusterInfo));
                        // Advancing only after setClusterInfo matters, because the nodes, preview
                        // and check pages call getClusterInfo() directly.
                        router.next();
                    }).execute();
        } else {
            showErrorLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.CLUSTER_ID_IS_NULL"));
        }
    }

    /**
     * Copies the persisted cluster record field by field into a new RWClusterInfo. The bmj flag is
     * the one field converted, through BmjFlagEnum.fromValue; the others are passed on as stored.
     */
    private RWClusterInfo toClusterInfo(PersistenceClusterInfo clusterInfo) {
        RWClusterInfo rwClusterInfo = new RWClusterInfo();
        rwClusterInfo.setClusterId(clusterInfo.getClusterId());
        rwClusterInfo.setClusterName(clusterInfo.getClusterName());
        rwClusterInfo.setDeployUser(clusterInfo.getDeployUser());
        rwClusterInfo.setClusterDir(clusterInfo.getClusterDir());
        rwClusterInfo.setKesDir(clusterInfo.getKesDir());
        rwClusterInfo.setDataDir(clusterInfo.getDataDir());
        rwClusterInfo.setClusterType(clusterInfo.getClusterType());
        rwClusterInfo.setBmjFlag(BmjFlagEnum.fromValue(clusterInfo.getBmjFlag()));
        rwClusterInfo.setIpType(clusterInfo.getIpType());
        rwClusterInfo.setVirtualIP(clusterInfo.getVirtualIP());
        rwClusterInfo.setUseHostname(clusterInfo.isUseHostname());
        rwClusterInfo.setIpPath(clusterInfo.getIpPath());
        rwClusterInfo.setPingPath(clusterInfo.getPingPath());
        rwClusterInfo.setArpingPath(clusterInfo.getArpingPath());
        rwClusterInfo.setCreateTime(clusterInfo.getCreateTime());
        rwClusterInfo.setSynchronous(clusterInfo.getSynchronous());
        rwClusterInfo.setScmdPort(clusterInfo.getScmdPort());
        rwClusterInfo.setDbPort(clusterInfo.getDbPort());

        // Each stored node becomes a new RWClusterNode filled by Spring's
        // BeanUtils.copyProperties, which copies only properties with matching names and
        // compatible types. A node field renamed on one side silently stays unset.
        for (PersistenceClusterNode clusterNode : clusterInfo.getClusterNodes()) {
            RWClusterNode rwClusterNode = new RWClusterNode();
            BeanUtils.copyProperties(clusterNode, rwClusterNode);
            rwClusterInfo.getClusterNodes().add(rwClusterNode);
        }
        return rwClusterInfo;
    }
}
