/*
 * Opens the Swing interface on the event thread, after applying default styles and the form
 * translation function. The main window is shown directly when the server bin directory resolves,
 * or after a chooser dialog otherwise. Static fields hold the main window and any open sub-window.
 * getCurrentFrame uses them to pick a dialog owner, and openSubFrame uses them to swap visibility
 * between the two.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cs.common.dialog.ChooseKesBinDirDialog;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.form.KForm;

import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class KConsoleGUI {

    public static JFrame mainFrame;

    public static JFrame currentFrame;//当前页面

    public static JFrame getCurrentFrame() {
        // Returns the open sub-window if there is one, else the main window, which stays null
        // until showMainFrame runs.
        return currentFrame != null ? currentFrame : mainFrame;
    }

    /**
     * 私有的构造函数
     */
    private KConsoleGUI() {
    }

    /**
     * 创建实例
     */
    public static KConsoleGUI getInstance() {
        return new KConsoleGUI();
    }

    /**
     * 显示MainFrame
     */
    public void show() {
        EventQueue.invokeLater(() -> {
            KStyles.setDefaultStyle();
            KForm.i18nFun = KConsoleResourceBundleUtils::getI18nStr;

            if (checkKesBinDir()) {
                showMainFrame();
            } else {
                new ChooseKesBinDirDialog(o -> showMainFrame()).openDialog();
            }
        });
    }

    private void showMainFrame() {
        MainFrame mainFrame = new MainFrame();
        KConsoleGUI.mainFrame = mainFrame;

        mainFrame.setVisible(true);
    }

    public static void openSubFrame(JFrame frame) {
        // This is set before the queued work runs, so getCurrentFrame sees the sub-window at once.
        // The main window must already exist, since the listener hides and restores it.
        currentFrame = frame;
        SwingUtilities.invokeLater(() -> {

            //显示子页面的时，隐藏父页面
            frame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    mainFrame.setVisible(false);
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    mainFrame.setVisible(true);
                    mainFrame.repaint();
                    currentFrame = null;
                }
            });
            frame.setVisible(true);
        });

    }

    private boolean checkKesBinDir() {
        try {
            // Any exception from resolving the directory counts as not found and leads to the
            // chooser dialog.
            KesDirUtils.getServerBinDir();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
