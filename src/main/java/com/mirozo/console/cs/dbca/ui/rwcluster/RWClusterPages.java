/*
 * Factory methods that build the ordered page arrays for the cluster wizards: deploy, expand,
 * register and convert. Each method creates one new model and hands that same instance to every
 * page in its array, so values entered on earlier pages are visible to later ones. Calling a
 * method again starts over with an empty or newly seeded model. Only the pages that drive
 * navigation or long work receive the router. The "Init" variants put a loading page first instead
 * of a selection page and seed the model with an identifier from the caller.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster;

import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterRegisterModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertBasicConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertCheckPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertDBConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertDeployPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertLoadingPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertNodesConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertPreviewPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.convert.RWClusterConvertSelectInstancePage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployBasicConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployCheckPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployDBConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployFinishPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployNodesConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployPreviewPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployProcessPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployRepmgrConfigPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandCheckPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandFinishPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandLoadingPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandNodesPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandNodesPreviewPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandProcessPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.expand.RWClusterExpandSelectPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.register.RWClusterRegisterFinishPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.register.RWClusterRegisterInfoPage;
import com.mirozo.console.cs.dbca.ui.rwcluster.register.RWClusterRegisterPreviewPage;
import com.mirozo.swing.layout.IActionRouter;
import com.mirozo.swing.layout.IPage;

public class RWClusterPages {

    /**
     * The order is basic config, database config, repmgr config, node config, check, preview,
     * process, finish; only the process page gets the router.
     */
    public static IPage[] deployClusterPages(IActionRouter router) {
        RWClusterDeployModel clusterDeployParams = new RWClusterDeployModel();
        return new IPage[]{
                new RWClusterDeployBasicConfigPage(clusterDeployParams),
                new RWClusterDeployDBConfigPage(clusterDeployParams),
                new RWClusterDeployRepmgrConfigPage(clusterDeployParams),
                new RWClusterDeployNodesConfigPage(clusterDeployParams),
                new RWClusterDeployCheckPage(clusterDeployParams),
                new RWClusterDeployPreviewPage(clusterDeployParams),
                new RWClusterDeployProcessPage(router, clusterDeployParams),
                new RWClusterDeployFinishPage(clusterDeployParams)
        };
    }

    /**
     * Starts with a selection page and an unseeded model, so the user picks the cluster on the
     * first page.
     */
    public static IPage[] expandClusterPages(IActionRouter router) {
        RWClusterExpandModel clusterExpandEntity = new RWClusterExpandModel();
        return new IPage[]{new RWClusterExpandSelectPage(clusterExpandEntity),
                new RWClusterExpandNodesPage(clusterExpandEntity),
                new RWClusterExpandCheckPage(clusterExpandEntity),
                new RWClusterExpandNodesPreviewPage(clusterExpandEntity),
                new RWClusterExpandProcessPage(router, clusterExpandEntity),
                new RWClusterExpandFinishPage(clusterExpandEntity)};
    }

    //扩展集群窗口初始Step
    public static IPage[] expandClusterInitPages(IActionRouter router, String clusterId) {
        // The model is seeded with clusterId, and a loading page that gets the router replaces the
        // selection page; the remaining five pages match expandClusterPages.
        RWClusterExpandModel expandModel = new RWClusterExpandModel(clusterId);
        return new IPage[]{new RWClusterExpandLoadingPage(router,expandModel),
                new RWClusterExpandNodesPage(expandModel),
                new RWClusterExpandCheckPage(expandModel),
                new RWClusterExpandNodesPreviewPage(expandModel),
                new RWClusterExpandProcessPage(router, expandModel),
                new RWClusterExpandFinishPage(expandModel)};
    }

    //注册集群窗口
    public static IPage[] registerClusterPages() {
        // Registration needs no router: info, preview and finish all share one model.
        RWClusterRegisterModel registerEntity = new RWClusterRegisterModel();
        return new IPage[]{new RWClusterRegisterInfoPage(registerEntity),
                new RWClusterRegisterPreviewPage(registerEntity),
                new RWClusterRegisterFinishPage(registerEntity)};
    }

    //转换编辑器窗口Step
    public static IPage[] convertClusterPages(IActionRouter router) {
        // The repmgr config page and the deploy finish page are reused here with the convert
        // model, so their constructors must accept an RWClusterConvertModel; any change to their
        // parameter type affects both the deploy and convert wizards.
        RWClusterConvertModel convertEntity = new RWClusterConvertModel();
        return new IPage[]{
                new RWClusterConvertSelectInstancePage(convertEntity),
                new RWClusterConvertBasicConfigPage(convertEntity),
                new RWClusterConvertDBConfigPage(convertEntity),
                new RWClusterDeployRepmgrConfigPage(convertEntity),
                new RWClusterConvertNodesConfigPage(convertEntity),
                new RWClusterConvertCheckPage(convertEntity),
                new RWClusterConvertPreviewPage(convertEntity),
                new RWClusterConvertDeployPage(router, convertEntity),
                new RWClusterDeployFinishPage(convertEntity)
        };
    }

    //转换编辑器初始窗口Step
    public static IPage[] convertClusterInitPages(IActionRouter router,
                                                  String instanceName) {
        // Seeded with instanceName, the loading page takes the place of instance selection; the
        // router is shared by the loading page and the deploy page.
        RWClusterConvertModel convertEntity = new RWClusterConvertModel(instanceName);
        return new IPage[]{
                new RWClusterConvertLoadingPage(router,convertEntity),
                new RWClusterConvertBasicConfigPage(convertEntity),
                new RWClusterConvertDBConfigPage(convertEntity),
                new RWClusterDeployRepmgrConfigPage(convertEntity),
                new RWClusterConvertNodesConfigPage(convertEntity),
                new RWClusterConvertCheckPage(convertEntity),
                new RWClusterConvertPreviewPage(convertEntity),
                new RWClusterConvertDeployPage(router, convertEntity),
                new RWClusterDeployFinishPage(convertEntity)
        };
    }

}
