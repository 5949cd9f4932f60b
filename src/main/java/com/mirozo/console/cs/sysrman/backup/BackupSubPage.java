/*
 * The second-level backup page: a loading panel with a create-backup button above a content area
 * that shows one tab per backup of the current instance, or an empty placeholder. loadBackupList
 * stores the instance and fetches the list on a worker. On success it caches the list, rebuilds
 * the content and restores a remembered tab. Creating or removing a backup reloads with the
 * selection cleared, while changing one stores the current tab index in selectedIndex so that tab
 * is selected again after the reload. loadBackupList has to run before the create button is used,
 * since the create frame and every reload take the stored instance.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceObject;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.worker.GetBackupListWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.KUIWidgets;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * 备份二级页面
 */
public class BackupSubPage extends KLoadingPanel {
    /**
     * Set by loadBackupList and reused by the create button and by every reload triggered from the
     * tabs.
     */
    private BackupInstance instance;
    private JPanel contentPane;
    /**
     * 选中的是哪个Tab Page
     * <p>
     * 用于修改后再次刷新不清空原本的选择
     */
    private int selectedIndex = -1;
    /**
     * Rebuilt on each non-empty refresh, so an index taken from it refers to the pane that is
     * about to be replaced.
     */
    private KTabbedPane backupTabPane;
    /**
     * Holds the last list returned by the worker and is replaced as a whole on every successful
     * load.
     */
    private List<BackupPersistenceObject> cacheBackupList = new ArrayList<>();

    @Override
    protected JComponent createMainComp() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        // The empty border leaves 3 pixels at the top and bottom and 5 at the left and right.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

        JPanel wrapper = new JPanel(new SpringLayout());
        wrapper.setOpaque(false);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);
        // Only the height counts here, because the SpringLayout constraints below stretch the
        // width between the wrapper's edges; the button strip is 30 pixels high.
        buttonsPanel.setPreferredSize(new Dimension(0, 30));
        initButtonsPanel(buttonsPanel);

        contentPane = new JPanel(new BorderLayout());
        contentPane.setOpaque(false);

        wrapper.add(buttonsPanel);
        wrapper.add(contentPane);
        SpringLayout sl = (SpringLayout) wrapper.getLayout();
        sl.putConstraint(SpringLayout.WEST, buttonsPanel, 0, SpringLayout.WEST, wrapper);
        sl.putConstraint(SpringLayout.EAST, buttonsPanel, 0, SpringLayout.EAST, wrapper);
        // No SOUTH constraint is set for the buttons, so their height comes from the preferred
        // size set above.
        sl.putConstraint(SpringLayout.NORTH, buttonsPanel, 0, SpringLayout.NORTH, wrapper);

        sl.putConstraint(SpringLayout.WEST, contentPane, 0, SpringLayout.WEST, wrapper);
        sl.putConstraint(SpringLayout.EAST, contentPane, 0, SpringLayout.EAST, wrapper);
        // The content starts 5 pixels below the button strip and reaches the wrapper's bottom;
        // with the 30 pixel strip it begins 35 pixels from the top.
        sl.putConstraint(SpringLayout.NORTH, contentPane, 5, SpringLayout.SOUTH, buttonsPanel);
        sl.putConstraint(SpringLayout.SOUTH, contentPane, 0, SpringLayout.SOUTH, wrapper);

        mainPanel.add(wrapper);
        return mainPanel;
    }

    private void initButtonsPanel(JPanel buttonsPanel) {
        // 新建备份按钮
        KButton addButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.CREATE_BACKUP"), KButtonType.PRIMARY);
        addButton.setPreferredSize(new Dimension(120, 25));
        addButton.onClick(e -> {
            // When the create frame calls back, the list is reloaded with selectedIndex cleared,
            // so no earlier tab is forced.
            CreateBackupFrame backupFrame = new CreateBackupFrame(instance, router -> {
                selectedIndex =-1;
                loadBackupList(instance);
            });
            KConsoleGUI.openSubFrame(backupFrame);
        });
        buttonsPanel.add(addButton);
    }

    /**
     * 展示备份列表
     *
     * @param backupList 当前的备份列表
     */
    private void showBackupList(List<BackupPersistenceObject> backupList) {
        // Clearing first makes each load replace the content instead of stacking new components on
        // the old ones.
        contentPane.removeAll();
        if (backupList.isEmpty()) {
            contentPane.add(KUIWidgets.empty(new Dimension(60, 50), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_DATA")));
        } else {
            // 将所有backup用Tab页展示
            backupTabPane = new KTabbedPane();
            for (BackupPersistenceObject backup : backupList) {
                BackupInfoPanel backupInfoPanel = new BackupInfoPanel(backup);
                // Removing a backup clears the remembered tab, since the old index may point past
                // the new list. Changing a backup keeps the current index so the user stays on
                // that tab after the reload.
                backupInfoPanel.setOnRemoveBackup(result -> {
                    selectedIndex =-1;
                    loadBackupList(instance);
                });
                backupInfoPanel.setOnChangeBackup(result -> {
                    selectedIndex = backupTabPane.getSelectedIndex();
                    loadBackupList(instance);
                });
                // Tabs are titled by stanza name and follow the order of the returned list.
                backupTabPane.addTab(backup.getStanzaName(), backupInfoPanel);
            }
            contentPane.add(backupTabPane);
        }
        // 刷新整块区域
        contentPane.revalidate();
        // revalidate recomputes the layout after the children were swapped and repaint redraws the
        // area.
        contentPane.repaint();
    }

    /**
     * 加载并展示实例的备份列表
     */
    public void loadBackupList(BackupInstance instance) {
        this.instance = instance;
        // The fetch runs on a worker, and the callback below updates the page when it succeeds.
        GetBackupListWorker worker = new GetBackupListWorker(instance);
        worker.setSuccessCallback(result -> {
            // An unchecked cast of the worker's result to the list-carrying result type.
            ManagerDataResult<List<BackupPersistenceObject>> dataResult = ((ManagerDataResult<List<BackupPersistenceObject>>) result);
            cacheBackupList = dataResult.getData();
            showBackupList(dataResult.getData());
            // A remembered index is applied once and then reset to -1, so later reloads use the
            // new pane's default selection unless a change stores an index again.
            if (selectedIndex !=-1){
                // selectedIndex != -1 则刷新后显示原本的选择
                backupTabPane.setSelectedIndex(selectedIndex);
                selectedIndex =-1;
            }
        });
        worker.execute();
    }

    protected void openFrame(JFrame jFrame) {
        // Marks the frame as current before it is shown. The listener hides the main window while
        // this frame is visible, and when it is hidden it shows the main window again and clears
        // the current frame.
        KConsoleGUI.currentFrame = jFrame;
        // Listener registration and setVisible are queued on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            jFrame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    KConsoleGUI.mainFrame.setVisible(false);
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    KConsoleGUI.mainFrame.setVisible(true);
                    KConsoleGUI.currentFrame = null;
                }
            });
            jFrame.setVisible(true);
        });
    }
}
