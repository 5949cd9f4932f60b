/*
 * Top-level window for the instance wizards. It builds a 916 by 690 rounded frame holding a
 * MainActionLayoutPanel and fills that panel with the page sequence picked by the frame params'
 * page enum. Both normal and direct exit only hide the window.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.DbcaFrameParams;
import com.mirozo.console.cs.dbca.model.instance.enums.InstancePageEnum;
import com.mirozo.console.cs.dbca.ui.rwcluster.RWClusterPages;
import com.mirozo.swing.container.KRoundFrame;
import com.mirozo.swing.container.KRoundFrameOptions;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.MainActionLayoutPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The instance frame ui
 */
public class InstanceFrame extends KRoundFrame {
    /**
     * The constant FRAME_WIDTH
     */
    private static final int FRAME_WIDTH = 916;
    /**
     * The constant FRAME_HEIGHT
     */
    private static final int FRAME_HEIGHT = 690;

    /**
     * Creates a new instance of InstanceFrame
     *
     * @param frameParams The frame params
     */
    public InstanceFrame(DbcaFrameParams frameParams) {
        super(new KRoundFrameOptions(FRAME_WIDTH, FRAME_HEIGHT)
                .buildTitle(KConsoleResourceBundleUtils.getI18nStr("APP.NAME")));

        // The page enum's title becomes the heading of the layout panel.
        EnumOption pageEnum = frameParams.getPageEnum();
        JPanel frameWrapper = new JPanel(new BorderLayout());
        frameWrapper.setOpaque(false);

        MainActionLayoutPanel mainLayout = new MainActionLayoutPanel(this, pageEnum.getTitle());
        frameWrapper.add(mainLayout);
        // hide frame on exit
        Exiter exiter = mainLayout.getExiter();
        // These hooks must be set before initPage. In the create flow, InstancePages wraps the
        // exit function that is current at that moment, so setting it later would discard that
        // wrapper.
        exiter.setExitFun(router -> setVisible(false));
        exiter.setExitDirectlyFun(router -> setVisible(false));
        this.setExiter(exiter);
        this.addContent(frameWrapper);
        this.initPage(mainLayout, frameParams);
    }

    /**
     * Init page
     *
     * @param mainLayout  The main layout
     * @param frameParams The frame params
     */
    private void initPage(MainActionLayoutPanel mainLayout, DbcaFrameParams frameParams) {
        // The cast requires the params to carry an InstancePageEnum. Any value not listed below
        // leaves the layout with no pages.
        InstancePageEnum pageEnum = (InstancePageEnum) frameParams.getPageEnum();
        switch (pageEnum) {
            case CREATE_INSTANCE:
                mainLayout.setPages(InstancePages.createInstancePages(mainLayout));
                break;
            case CONFIG_INSTANCE:
                // The page id is passed as the instance name to edit here, and as the cluster page
                // id in the conversion case.
                mainLayout.setPages(InstancePages.updateInstanceInitPages(mainLayout, frameParams.getPageId()));
                break;
            case REGISTER_INSTANCE:
                mainLayout.setPages(InstancePages.registerInstancePages(mainLayout));
                break;
            case CONVERT_RW_CLUSTER:
                mainLayout.setPages(RWClusterPages.convertClusterInitPages(mainLayout, frameParams.getPageId()));
                break;
            default:
                break;
        }
    }

    /**
     * Open frame
     */
    public void open() {
        // Only shows the window; the pages were already built by the constructor.
        setVisible(true);
    }
}
