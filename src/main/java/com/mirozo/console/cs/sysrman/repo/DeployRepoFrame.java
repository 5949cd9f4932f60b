/*
 * Builds a fixed-size rounded frame holding a three-step wizard that deploys a repository node for
 * one backup instance. The constructor places a MainActionLayoutPanel in a transparent content
 * panel and routes both exit actions to hiding the frame. It then calls initPage, which picks the
 * deploy directory on a fresh DeployRepoNode and hands that same node to the config, process and
 * finish pages, in that order. Only the finish page receives the callback given to the
 * constructor.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.enums.BackupDbStyleEnum;
import com.mirozo.console.cbb.sysrman.SysrmanDefaultValue;
import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.swing.container.KRoundFrame;
import com.mirozo.swing.container.KRoundFrameOptions;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.IPage;
import com.mirozo.swing.layout.MainActionLayoutPanel;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JPanel;

public class DeployRepoFrame extends KRoundFrame {
    private static final int FRAME_WIDTH = 916;
    private static final int FRAME_HEIGHT = 690;

    private final Consumer<Object> finishCallback;

    public DeployRepoFrame(BackupInstance backupInstance, Consumer<Object> finishCallback) {
        super(new KRoundFrameOptions(FRAME_WIDTH, FRAME_HEIGHT)
            .buildTitle(KConsoleResourceBundleUtils.getI18nStr("APP.NAME")));
        // The field must be set before initPage runs at the end of the constructor, because
        // initPage passes it to the finish page.
        this.finishCallback = finishCallback;
        JPanel content = new JPanel(new BorderLayout());
        content.setOpaque(false);

        MainActionLayoutPanel mainLayout = new MainActionLayoutPanel(this,
            KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.DEPLOY_NODE"));
        content.add(mainLayout);

        Exiter exiter = mainLayout.getExiter();
        // Both the normal and the direct exit only hide the frame; neither handler disposes it or
        // resets the pages.
        exiter.setExitFun(router -> setVisible(false));
        exiter.setExitDirectlyFun(router -> setVisible(false));
        setExiter(exiter);

        addContent(content);
        initPage(mainLayout, backupInstance);
    }

    private void initPage(MainActionLayoutPanel mainLayout, BackupInstance backupInstance) {
        DeployRepoNode deployRepoNode = new DeployRepoNode();
        // A SINGLE-style instance takes the default deploy directory; every other style uses the
        // root directory derived from the instance's database bin directory.
        if (backupInstance.getDbStyle().equals(BackupDbStyleEnum.SINGLE)) {
            deployRepoNode.setDeployDir(SysrmanDefaultValue.getDefaultDeployDir());
        } else {
            KesDir kesDir = KesDir.buildByBinDir(backupInstance.getDbBinDir());
            deployRepoNode.setDeployDir(kesDir.getRootDir());
        }

        // The array order is the wizard order, and all three pages get the same DeployRepoNode
        // instance.
        IPage[] pages = new IPage[]{
            new DeployRepoConfigPage(deployRepoNode),
            new DeployRepoProcessPage(deployRepoNode),
            new DeployRepoFinishPage(deployRepoNode, finishCallback),
        };

        mainLayout.setPages(pages);
    }

}
