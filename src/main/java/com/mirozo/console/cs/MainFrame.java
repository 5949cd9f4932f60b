/*
 * Builds the main rounded window around a layout panel that holds six pages. The layout panel
 * also serves as the static router, so other code can navigate through navPage. The layout's
 * exiter is wired to a confirmation dialog that ends the process.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cs.common.utils.KConsoleNotify;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.instance.InstanceListPage;
import com.mirozo.console.cs.license.LacAgentPage;
import com.mirozo.console.cs.license.LicenseMainPage;
import com.mirozo.console.cs.rwcluster.RWClusterListPage;
import com.mirozo.console.cs.securecmdd.SecurecmddPage;
import com.mirozo.console.cs.sysrman.SysrmanMainPage;
import com.mirozo.swing.container.KRoundFrame;
import com.mirozo.swing.container.KRoundFrameOptions;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.layout.Exiter;
import com.mirozo.swing.layout.IRouter;
import com.mirozo.swing.layout.MainLayoutPanel;

public class MainFrame extends KRoundFrame {
    private static final int WINDOW_WIDTH = 916;

    private static final int WINDOW_HEIGHT = 690;

    public static IRouter router;

    public MainFrame() {
        super(new KRoundFrameOptions(WINDOW_WIDTH, WINDOW_HEIGHT)
                .buildTitle(KConsoleResourceBundleUtils.getI18nStr("APP.NAME")));

        MainLayoutPanel mainLayout = new MainLayoutPanel(this, KConsoleResourceBundleUtils.getI18nStr("APP.NAME"));
        // Stored statically each time a MainFrame is built, so navPage always routes through the
        // most recently built layout.
        router = mainLayout;

        KConsoleNotify.build(mainLayout);

        //退出事件
        Exiter exiter = mainLayout.getExiter();
        // Confirming calls System.exit(0), which runs registered shutdown hooks. The dialog's
        // owner is the static main window, which is set right after this constructor returns.
        exiter.setExitFun(router -> KDialog.confirm(KConsoleGUI.mainFrame,
                KConsoleResourceBundleUtils.getI18nStr("APP.TEXT.CLOSE"),
                actionEvent -> System.exit(0)));

        setExiter(exiter);

        mainLayout.setPages(
                new InstanceListPage(),
                new RWClusterListPage(),
                new SysrmanMainPage(),
                new LicenseMainPage(),
                new LacAgentPage(),
                new SecurecmddPage(router)
        );

        addContent(mainLayout);
    }

    public static void navPage(String pageKey, String pageTitle, Object data) {
        // Navigation calls made before any MainFrame exists are dropped without notice.
        if (router != null) {
            router.nav(pageKey, pageTitle, data);
        }
    }

    public static void navPage(String pageKey) {
        if (router != null) {
            // Uses an empty title and empty data.
            router.nav(pageKey, "", "");
        }
    }
}
