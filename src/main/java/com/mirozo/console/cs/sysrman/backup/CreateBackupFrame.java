/*
 * Hosts the create-backup wizard in a rounded frame of 916 by 690. The constructor wires both exit
 * routes of the main layout so that they only hide the frame, then builds the pages. initPage
 * creates one CreateBackupParams from defaults, seeds it from the selected instance, and passes
 * that single object to all four pages, so values set on one step are seen by the later ones. The
 * finish callback goes only to the finish page.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.container.KRoundFrame;
import com.mirozo.swing.container.KRoundFrameOptions;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.IPage;
import com.mirozo.swing.layout.MainActionLayoutPanel;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * <p>
 * 创建备份框口
 * </p>
 *
 */
public class CreateBackupFrame extends KRoundFrame {

    private static final int FRAME_WIDTH = 916;
    private static final int FRAME_HEIGHT = 690;

    private BackupInstance instance;
    private final Consumer<Object> finishCallback;

    public CreateBackupFrame(BackupInstance instance, Consumer<Object> finishCallback) {
        super(new KRoundFrameOptions(FRAME_WIDTH, FRAME_HEIGHT).buildTitle(KConsoleResourceBundleUtils.getI18nStr("APP.NAME")));
        // 初始化参数
        this.finishCallback = finishCallback;
        this.instance = instance;

        JPanel frameWrapper = new JPanel(new BorderLayout());
        frameWrapper.setOpaque(false);

        // The main layout drives page switching and owns the Exiter that is registered below.
        MainActionLayoutPanel mainLayout = new MainActionLayoutPanel(this,
                KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CREATE_BACKUP_TASK"));
        frameWrapper.add(mainLayout);

        // 给初始mainLayout设置退出监听
        Exiter exiter = mainLayout.getExiter();
        // 退出当前fame
        exiter.setExitFun(router -> {
            // This hides the frame without disposing it, so the frame and its pages stay allocated
            // after exit.
            setVisible(false);
        });

        // The direct-exit route does the same thing, so both ways out of the wizard end in just
        // hiding the window.
        exiter.setExitDirectlyFun(router -> {
            setVisible(false);
        });
        setExiter(exiter);

        addContent(frameWrapper);

        // 初始化参数后 初始化页面
        initPage(mainLayout, instance);
    }

    /**
     *  构造页面
     */
    private void initPage(MainActionLayoutPanel mainLayout, BackupInstance instance) {
        // The parameters start from the defaults, and then the instance-specific fields are
        // overwritten. Any field not set here keeps its default value.
        CreateBackupParams backupParams = CreateBackupParams.buildDefaultParams();
        backupParams.setOwnerId(instance.getId());
        backupParams.setInstanceDataDir(instance.getDbDataDir());
        backupParams.setDbIp(instance.getDbIP());
        backupParams.setTargetDbStyle(instance.getDbStyle());
        // The instance data directory is stored twice, as the instance data directory and as the
        // single-style data directory, so both fields start with the same value.
        backupParams.setSingleDataDir(instance.getDbDataDir());
        backupParams.setSingleBinDir(instance.getDbBinDir());
        backupParams.setSingleDbPort(instance.getDbPort());

        // The array order defines the wizard order: configure, check, run, then the finish
        // summary. Only the config page also receives the cluster IP list.
        IPage[] pages = {
                new CreateBackupConfigPage(backupParams, instance.getClusterIPList()),
                new CreateBackupCheckPage(backupParams),
                new CreateBackupProcessPage(backupParams),
                new CreateBackupFinishPage(backupParams, finishCallback)
        };
        mainLayout.setPages(pages);
    }

}
