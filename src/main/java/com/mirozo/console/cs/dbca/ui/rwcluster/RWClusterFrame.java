/*
 * Builds a fixed-size rounded window that hosts a MainActionLayoutPanel and fills it with the
 * wizard pages selected by the page enum in DbcaFrameParams. The constructor adds a settings
 * button that opens RWClusterSettingDialog. Both exit actions only hide the frame instead of
 * disposing it, so open() can show it again. Pages are created last, after the layout panel has
 * been added and the exiter installed.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.DbcaFrameParams;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterPageEnum;
import com.mirozo.swing.container.KRoundFrame;
import com.mirozo.swing.container.KRoundFrameOptions;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.MainActionLayoutPanel;
import com.mirozo.swing.layout.MainLayoutPanelOptions;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * @apiNote 读写集群创建编辑器窗口
 */
public class RWClusterFrame extends KRoundFrame {

    private static final int FRAME_WIDTH = 916;

    private static final int FRAME_HEIGHT = 690;

    public RWClusterFrame(DbcaFrameParams frameParams) {
        super(new KRoundFrameOptions(FRAME_WIDTH, FRAME_HEIGHT).buildTitle(KConsoleResourceBundleUtils.getI18nStr("APP.NAME")));
        // Only the enum's title is used here, but initPage later casts the same value to
        // RWClusterPageEnum, so any other enum type would throw ClassCastException.
        EnumOption pageEnum = frameParams.getPageEnum();
        JPanel frameWrapper = new JPanel(new BorderLayout());
        frameWrapper.setOpaque(false);
        MainLayoutPanelOptions layoutOptions = new MainLayoutPanelOptions();
        layoutOptions.setTitle(pageEnum.getTitle());
        layoutOptions.setShowConfig(true);
        layoutOptions.setOnClickConfig(e -> {
            RWClusterSettingDialog dialog = new RWClusterSettingDialog();
            dialog.openDialog();
        });
        MainActionLayoutPanel mainLayout = new MainActionLayoutPanel(this, layoutOptions);
        frameWrapper.add(mainLayout);
        Exiter exiter = mainLayout.getExiter();
        // Both the normal exit and the direct exit hide the window, so the frame and its pages
        // stay in memory.
        exiter.setExitFun((router) -> setVisible(false));
        exiter.setExitDirectlyFun((router) -> setVisible(false));
        setExiter(exiter);
        addContent(frameWrapper);
        initPage(mainLayout, frameParams);
    }

    /**
     * Only the expand case reads getPageId, which is passed on as the cluster id; any enum value
     * not listed leaves the layout without pages.
     */
    private void initPage(MainActionLayoutPanel mainLayout, DbcaFrameParams frameParams) {
        RWClusterPageEnum pageEnum = (RWClusterPageEnum) frameParams.getPageEnum();
        switch (pageEnum) {
            case DEPLOY_RW_CLUSTER:
                mainLayout.setPages(RWClusterPages.deployClusterPages(mainLayout));
                break;
            case EXPAND_RW_CLUSTER:
                mainLayout.setPages(RWClusterPages.expandClusterInitPages(mainLayout,
                        frameParams.getPageId()));
                break;
            case REGISTER_RW_CLUSTER:
                mainLayout.setPages(RWClusterPages.registerClusterPages());
                break;
            default:
                break;
        }
    }

    public void open() {
        this.setVisible(true);
    }

}
