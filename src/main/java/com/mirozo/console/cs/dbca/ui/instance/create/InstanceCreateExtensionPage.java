/*
 * Extension-selection step of instance creation. It builds the list shown by AbstractExtensionPage
 * from the mode's default extensions, marking those already chosen in CreateInstanceParams as
 * installed, and saves the selected ones back. When the chosen auth method needs bcprov and the
 * application was not started with it, initData opens a dialog. That dialog sends the user back a
 * step or forward through the router.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.kes.enums.AuthMethodEnum;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractExtensionPage;
import com.mirozo.swing.dialog.SimpleDialog;
import com.mirozo.swing.dialog.SimpleDialogOptions;
import com.mirozo.swing.layout.IRouter;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class InstanceCreateExtensionPage extends AbstractExtensionPage {

    private final IRouter router;
    private final InstanceCreateModel createModel;
    /**
     * Cache of the default extensions for the first dbmode seen. It is refetched only while empty,
     * so a later change of mode does not replace a non-empty list.
     */
    private List<Extension> defaultExtensions = new ArrayList<>();

    public InstanceCreateExtensionPage(IRouter router,
                                       InstanceCreateModel createModel) {
        this.createModel = createModel;
        this.router = router;
    }

    @Override
    protected List<Extension> supplyInitExtensions() {
        CreateInstanceParams instanceParams = this.createModel.getInstanceParams();

        if (defaultExtensions.isEmpty()) {
            defaultExtensions = instanceManager.getInitExtensions(instanceParams.getDbmode());
        }

        List<Extension> selectedExtensions = instanceParams.getExtensions();

        // Objects are changed in place. A saved extension with a matching name is flagged
        // installed and takes the default's place; otherwise the default itself is flagged not
        // installed. For example, defaults [x, y] with saved [y'] give [x(false), y'(true)]. Saved
        // extensions not among the defaults are left out.
        return this.defaultExtensions.stream()
                .map(ext -> {
                    Extension newExt = selectedExtensions.stream()
                            .filter(nexExt -> nexExt.getName().equals(ext.getName()))
                            .findFirst()
                            .orElse(null);

                    if (newExt != null) {
                        newExt.setInstalled(true);
                        return newExt;
                    } else {
                        ext.setInstalled(false);
                        return ext;
                    }
                }).collect(Collectors.toList());
    }

    @Override
    protected void initData() {
        super.initData();

        if (!isAllowSetExtension()) {
            AuthMethodEnum authMethod = AuthMethodEnum.fromValue(this.createModel.getInstanceParams().getAuth());

            // invokeLater queues the dialog behind events already pending, so the page finishes
            // its own setup first. Cancel calls router.pre() and confirm calls router.next();
            // neither changes the model.
            SwingUtilities.invokeLater(() -> {
                // 开启提示弹窗
                SimpleDialogOptions options = new SimpleDialogOptions()
                        .buildTitle("无法设置扩展")
                        .buildContent(String.format("选择%s算法，但是未配置jdbc依赖的bcprov-jdk15on-1.70.jar", authMethod.getTitle()))
                        .buildDimension(new Dimension(400, 150))
                        .buildCancelText("上一步")
                        .buildConfirmText("确定")
                        .buildCancelCallback((e) -> router.pre())
                        .buildConfirmCallback((e) -> router.next());
                new SimpleDialog(KConsoleGUI.getCurrentFrame(), options).openDialog();
            });
        }
    }

    @Override
    public void savePageData() {
        CreateInstanceParams instanceParams = this.createModel.getInstanceParams();
        // Clearing first keeps only this visit's selection.
        instanceParams.getExtensions().clear();
        super.getSelectedExtensions().forEach(instanceParams::addExtension);
    }

    private boolean isAllowSetExtension() {
        AuthMethodEnum authMethod = AuthMethodEnum.fromValue(this.createModel.getInstanceParams().getAuth());
        // Setting extensions is allowed when the auth method does not need bcprov, or when AppArgs
        // reports that bcprov is present.
        return !authMethod.isBcprov() || AppArgs.isBcprov();
    }
}
