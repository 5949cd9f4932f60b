/*
 * Static factories that assemble the page arrays for each instance wizard flow: create (typical or
 * advanced), update, update of a given instance, and register. All pages in one flow share a
 * single model object created here, so values entered on early pages are what the preview, process
 * and finish pages read. The create flows also wrap the router's exit so that leftover failed
 * instances are offered for deletion before the wizard closes.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.kes.enums.DbEncodeEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import com.mirozo.console.cs.dbca.model.instance.FailInstance;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.model.instance.OperateCount;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateAuthConfPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateBasicInfoPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateDbConfPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateExtensionPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateFinishPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateInitDbParamsPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreatePasswordPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreatePreviewPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateProcessPage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateSelectModeAdvancePage;
import com.mirozo.console.cs.dbca.ui.instance.create.InstanceCreateSelectModeTypicalPage;
import com.mirozo.console.cs.dbca.ui.instance.register.InstanceRegisterFinishPage;
import com.mirozo.console.cs.dbca.ui.instance.register.InstanceRegisterInfoPage;
import com.mirozo.console.cs.dbca.ui.instance.register.InstanceRegisterProcessPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateAuthConfPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateDbConfPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateExtendsPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateFinishPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateLoadingPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdatePreviewPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateProcessPage;
import com.mirozo.console.cs.dbca.ui.instance.update.InstanceUpdateSelectPage;
import com.mirozo.console.cs.dbca.ui.instance.widgets.DeleteFailInstanceDialog;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.IPage;
import com.mirozo.swing.layout.IRouter;
import com.mirozo.swing.layout.MainLayoutPanel;

import java.util.List;
import java.util.function.Consumer;

/**
 * The instance pages util
 */
public class InstancePages {
    /**
     * Asks to delete failed instance dirs when exit
     *
     * @param router           The router
     * @param instanceCreateOp The instance create op
     */
    private static void deleteFailInstanceDirOnExit(IRouter router, OperateCount instanceCreateOp) {
        // Each call captures the exit function that is current at that moment and installs a
        // wrapper around it. Calling this twice therefore stacks two wrappers, each checking its
        // own OperateCount.
        Exiter exiter = router.getExiter();
        Consumer<IRouter> exitFun = exiter.getExitFun();
        exiter.setExitFun(r -> {
            // The failed list is read when the user exits, not when the wrapper is installed, so
            // failures recorded during the process step are seen.
            List<FailInstance> failInstances = instanceCreateOp.getFailInstances();
            if (!failInstances.isEmpty()) {
                DeleteFailInstanceDialog deleteDialog = new DeleteFailInstanceDialog();
                // On this path the captured exit function is not called; closing the wizard is
                // left to whatever the dialog does.
                deleteDialog.open(failInstances);
            } else {
                exitFun.accept(r);
            }
        });
    }

    /**
     * Create instance pages
     *
     * @param mainLayoutPanel The main layout panel
     * @return the pages
     */
    public static IPage[] createInstancePages(MainLayoutPanel mainLayoutPanel) {
        InstanceCreateModel instanceCreateModel = new InstanceCreateModel();
        // On Windows, the model's encoding default becomes GBK before any page reads it; on other
        // systems the model's own default stays.
        if (SystemUtils.isWindowsSystem()) {
            instanceCreateModel.getInstanceParams().setEncoding(DbEncodeEnum.GBK.getValue());
        }
        // The default create flow is the typical one, built on the model just prepared.
        return createInstanceTypicalPages(mainLayoutPanel, instanceCreateModel);
    }

    /**
     * Create instance typical pages
     *
     * @param mainLayoutPanel     The main layout panel
     * @param instanceCreateModel The instance create model
     * @return the pages
     */
    public static IPage[] createInstanceTypicalPages(MainLayoutPanel mainLayoutPanel,
                                                     InstanceCreateModel instanceCreateModel) {
        // The exit wrapper is installed on the router before the pages are returned, tied to this
        // model's OperateCount.
        deleteFailInstanceDirOnExit(mainLayoutPanel, instanceCreateModel.getOperateCount());
        // Typical flow: mode choice, preview, process, finish.
        return new IPage[]{
                new InstanceCreateSelectModeTypicalPage(instanceCreateModel, mainLayoutPanel),
                new InstanceCreatePreviewPage(instanceCreateModel),
                new InstanceCreateProcessPage(instanceCreateModel),
                new InstanceCreateFinishPage(instanceCreateModel),
        };
    }

    /**
     * Create instance advanced pages
     *
     * @param mainLayoutPanel The main layout panel
     * @return the pages
     */
    public static IPage[] createInstanceAdvancedPages(MainLayoutPanel mainLayoutPanel) {
        // This builds its own model instead of going through createInstancePages, so the Windows
        // GBK default is repeated here.
        InstanceCreateModel instanceCreateModel = new InstanceCreateModel();
        if (SystemUtils.isWindowsSystem()) {
            instanceCreateModel.getInstanceParams().setEncoding(DbEncodeEnum.GBK.getValue());
        }

        deleteFailInstanceDirOnExit(mainLayoutPanel, instanceCreateModel.getOperateCount());
        // All ten pages share one model; the mode and extension pages also receive the layout
        // panel.
        return new IPage[]{
                new InstanceCreateSelectModeAdvancePage(instanceCreateModel, mainLayoutPanel),
                new InstanceCreateBasicInfoPage(instanceCreateModel),
                new InstanceCreateInitDbParamsPage(instanceCreateModel),
                new InstanceCreatePasswordPage(instanceCreateModel),
                new InstanceCreateAuthConfPage(instanceCreateModel),
                new InstanceCreateDbConfPage(instanceCreateModel),
                new InstanceCreateExtensionPage(mainLayoutPanel, instanceCreateModel),
                new InstanceCreatePreviewPage(instanceCreateModel),
                new InstanceCreateProcessPage(instanceCreateModel),
                new InstanceCreateFinishPage(instanceCreateModel),
        };
    }

    /**
     * Update instance pages
     *
     * @param mainLayoutPanel The main layout panel
     * @return the pages
     */
    public static IPage[] updateInstancePages(MainLayoutPanel mainLayoutPanel) {
        // Update flow with a fresh config model, starting from a page where the instance is
        // chosen. The finish page receives only the model's instance params, and no exit wrapper
        // is installed.
        InstanceConfigModel configModel = new InstanceConfigModel();
        return new IPage[]{
                new InstanceUpdateSelectPage(configModel),
                new InstanceUpdateAuthConfPage(configModel),
                new InstanceUpdateExtendsPage(configModel),
                new InstanceUpdateDbConfPage(configModel),
                new InstanceUpdatePreviewPage(configModel),
                new InstanceUpdateProcessPage(configModel),
                new InstanceUpdateFinishPage(configModel.getInstanceParams()),
        };
    }

    /**
     * Update instance pages for a given instance
     *
     * @param mainLayoutPanel The main layout panel
     * @param instanceName    The instance name
     * @return the pages
     */
    public static IPage[] updateInstanceInitPages(MainLayoutPanel mainLayoutPanel, String instanceName) {
        InstanceConfigModel configModel = new InstanceConfigModel();
        // The instance name is preset on the model, and a loading page takes the place of the
        // select page; the rest matches updateInstancePages.
        configModel.setInitInstanceName(instanceName);
        return new IPage[]{
                new InstanceUpdateLoadingPage(mainLayoutPanel, configModel),
                new InstanceUpdateAuthConfPage(configModel),
                new InstanceUpdateExtendsPage(configModel),
                new InstanceUpdateDbConfPage(configModel),
                new InstanceUpdatePreviewPage(configModel),
                new InstanceUpdateProcessPage(configModel),
                new InstanceUpdateFinishPage(configModel.getInstanceParams()),
        };
    }

    /**
     * Register instances pages
     *
     * @param mainLayoutPanel The main layout panel
     * @return the pages
     */
    public static IPage[] registerInstancePages(MainLayoutPanel mainLayoutPanel) {
        // Register flow: the info, process and finish pages share one RegisterInstanceParams, and
        // no exit wrapper is installed.
        RegisterInstanceParams instanceParams = new RegisterInstanceParams();
        return new IPage[]{
                new InstanceRegisterInfoPage(instanceParams),
                new InstanceRegisterProcessPage(instanceParams),
                new InstanceRegisterFinishPage(instanceParams),
        };
    }
}
