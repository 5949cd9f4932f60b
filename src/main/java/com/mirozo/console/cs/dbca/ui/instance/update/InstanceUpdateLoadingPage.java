/*
 * Opens the update flow by loading the instance list with a worker. It finds the instance whose
 * name matches the one the flow started with, and it stores that instance and its directories and
 * port in InstanceConfigModel. The later pages read these values through the shared model. The
 * router moves on only when the instance is found.
 */
package com.mirozo.console.cs.dbca.ui.instance.update;

import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceConfigModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractLoadingTempPage;
import com.mirozo.console.cs.dbca.worker.instance.InstanceGetListWorker;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.layout.IRouter;

import java.util.Optional;

public class InstanceUpdateLoadingPage extends AbstractLoadingTempPage {

    private final IRouter router;

    private final InstanceConfigModel configModel;

    public InstanceUpdateLoadingPage(IRouter router,
                                     InstanceConfigModel configModel) {
        super();
        this.router = router;
        this.configModel = configModel;
    }


    @Override
    protected void initData() {
        // The first callback passes progress data to loadingPanel. The second callback receives
        // the finished list.
        InstanceGetListWorker worker = new InstanceGetListWorker(
                loadingData -> loadingPanel.changeLoading(loadingData),
                list -> {
                    Optional<PersistenceInstance> opt = list
                            .stream()
                            .filter(i -> i.getInstanceName().equals(configModel.getInitInstanceName()))
                            .findFirst();
                    if (opt.isPresent()) {
                        configModel.setInstance(opt.get());
                        // The name copied is the one the flow started with, not the name read from
                        // the record. The two are equal because of the filter above.
                        configModel.getInstanceParams().setInstanceName(configModel.getInitInstanceName());
                        configModel.getInstanceParams().setDataDir(opt.get().getDataDirectory());
                        configModel.getInstanceParams().setLogDir(opt.get().getLogDirectory());
                        configModel.getInstanceParams().setPort(opt.get().getPort());
                        // The router moves on only after the model has been filled. The pages that
                        // follow read the instance and the params from it.
                        router.next();
                    } else {
                        // If no instance matches, an error naming the instance is shown and the
                        // page stays on the loading view.
                        String msg = String.format("%s:%s", KConsoleResourceBundleUtils.getI18nStr("INSTANCE.ERROR.NOT_FOUND"), configModel.getInitInstanceName());
                        KDialog.error(KConsoleGUI.getCurrentFrame(), msg);
                    }
                });
        worker.execute();
    }
}
