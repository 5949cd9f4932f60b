/*
 * Base panel for a record list page. It puts a toolbar row above a TableList: buttons supplied by
 * the subclass sit on the left and a refresh label sits on the right. Subclasses provide the
 * columns through supplyTableColumns and implement loadRecords, and they may override
 * supplyButtons. They push data through addRecords, updateRecord and removeRecord, which only
 * forward to the table. Clicking refresh calls loadRecords. openFrame replaces the main window
 * with another frame while a loading state shows, and brings the main window back when that frame
 * is hidden.
 */
package com.mirozo.console.cs.common.page;

import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.table.TableList;
import com.mirozo.console.cs.common.table.TableListOptions;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.table.model.TableRecord;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.instance.InstanceRecordData;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.layout.KLoadingPanel;
import com.mirozo.swing.loading.LoadingData;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public abstract class AbstractRecordList extends KLoadingPanel {

    /**
     * Preferred height of the toolbar row; its preferred width is 0, so the wrapper's SpringLayout
     * decides the width by stretching it edge to edge.
     */
    private static final int BUTTON_HEIGHT = 30;
    /**
     * Horizontal gap added after every supplied button, including the last one.
     */
    private static final int BUTTON_MARGIN = 10;
    /**
     * Used as both width and height of the refresh icon.
     */
    private static final int REFRESH_ICON_HEIGHT = 15;

    /**
     * Holds the buttons from supplyButtons and is filled once, in createToolsPanel, while the
     * object is being constructed.
     */
    private JPanel buttonsPanel;

    /**
     * Created in initUI during construction, so it is already set when any subclass constructor
     * body runs.
     */
    protected TableList tableList;

    /**
     * initUI runs inside this constructor, before subclass field initializers, so overrides of
     * supplyTableColumns and supplyButtons must not depend on subclass instance fields.
     */
    public AbstractRecordList() {
        initUI();
    }

    /**
     * 提供表格列
     * @return 表格列
     */
    protected abstract List<TableColumn> supplyTableColumns();

    /**
     * Called on every click of the refresh label; implementations fetch data and hand it back
     * through addRecords, updateRecord or removeRecord.
     */
    protected abstract void loadRecords();

    /**
     * 新增记录
     * @param records 实例列表
     */
    protected void addRecords(List<InstanceRecordData> records) {
        // Replaces every existing row with the given list instead of appending; an empty list
        // makes the table show its empty-data placeholder.
        tableList.setRecords(new ArrayList<>(records));
    }

    /**
     * 移除记录
     */
    protected void removeRecord(String recordId) {
        // Removes only the first row whose id equals recordId; once no rows remain, the table
        // shows its empty placeholder.
        tableList.removeRecord(recordId);
    }

    /**
     * 更新记录
     * @param record 新纪录
     */
    protected void updateRecord(InstanceRecordData record) {
        // Rows whose id equals the record's id are rebuilt in place; an id that matches no row
        // changes nothing.
        tableList.updateRecord(record);
    }

    /**
     * 实例状态展示
     * @param record 实例数据
     * @return JComponent
     */
    protected JPanel statusColumnRender(TableRecord record) {
        // Left-aligned with a vertical gap of 15, which pushes the icon and text down inside the
        // cell.
        JPanel statComp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 15));
        statComp.setOpaque(false);
        InstanceStatusEnum status = record.getStatus();
        // A record with no status renders as an empty transparent panel.
        if (status != null) {
            JLabel statusText = new JLabel(status.getTitle());
            statusText.setForeground(getStatusColor(status));
            statComp.add(getStatusIcon(status));
            statComp.add(Box.createHorizontalStrut(5));
            statComp.add(statusText);
        }
        return statComp;
    }

    /**
     * START maps to the success color, STOP to the error color, both recovery states to a fixed
     * dark blue, and every other status, INVALID included, to the warning color.
     */
    private Color getStatusColor(InstanceStatusEnum statusEnum) {
        switch (statusEnum) {
            case START:
                return KStyles.getSuccessColor();
            case STOP:
                return KStyles.getErrorColor();
            case RECOVERED:
            case RECOVERING:
                return new Color(19, 34, 122);
            default:
                return KStyles.getWarnColor();
        }
    }

    /**
     * Icons are 16 by 16. A status not listed here gets a label with no icon, so only its colored
     * text shows.
     */
    private JLabel getStatusIcon(InstanceStatusEnum statusEnum) {
        int iconWidth = 16;
        JLabel statusIcon = new JLabel();
        switch (statusEnum) {
            case START:
                statusIcon.setIcon(Icons.getSuccessIcon(iconWidth, iconWidth));
                break;
            case STOP:
                statusIcon.setIcon(Icons.getErrorIcon(iconWidth, iconWidth));
                break;
            case RECOVERED:
            case RECOVERING:
                statusIcon.setIcon(Icons.getRecoverIcon(iconWidth, iconWidth));
                break;
            case INVALID:
                statusIcon.setIcon(Icons.getWarningIcon(iconWidth, iconWidth));
                break;
            default:
                break;
        }
        return statusIcon;
    }

    private void initUI() {
        JPanel wrapperPanel = new JPanel(new SpringLayout());
        wrapperPanel.setOpaque(false);
        JComponent toolPanel = createToolsPanel();
        // Columns are read from the subclass only after createToolsPanel has already called
        // supplyButtons.
        tableList = new TableList(new TableListOptions().buildColumns(
                supplyTableColumns()
        ));
        wrapperPanel.add(toolPanel);
        wrapperPanel.add(tableList);
        // 内容面板布局
        SpringLayout sl = (SpringLayout) wrapperPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, toolPanel, 0, SpringLayout.WEST, wrapperPanel);
        sl.putConstraint(SpringLayout.EAST, toolPanel, 0, SpringLayout.EAST, wrapperPanel);
        sl.putConstraint(SpringLayout.NORTH, toolPanel, 0, SpringLayout.NORTH, wrapperPanel);
        sl.putConstraint(SpringLayout.WEST, tableList, 0, SpringLayout.WEST, wrapperPanel);
        // The table starts 8 pixels below the toolbar and fills the rest of the panel down to its
        // bottom edge.
        sl.putConstraint(SpringLayout.NORTH, tableList, 8, SpringLayout.SOUTH, toolPanel);
        sl.putConstraint(SpringLayout.EAST, tableList, 0, SpringLayout.EAST, wrapperPanel);
        sl.putConstraint(SpringLayout.SOUTH, tableList, 0, SpringLayout.SOUTH, wrapperPanel);
        addContent(wrapperPanel);
    }

    private JPanel createToolsPanel() {
        JPanel toolPanel = new JPanel();
        toolPanel.setOpaque(false);
        toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
        // Width 0 is ignored because SpringLayout stretches the toolbar; only the 30-pixel height
        // takes effect.
        toolPanel.setPreferredSize(new Dimension(0, BUTTON_HEIGHT));
        // 按钮区域
        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);

        // With the default supplyButtons this loop adds nothing and the left side stays empty.
        for (KButton button : supplyButtons()) {
            buttonsPanel.add(button);
            buttonsPanel.add(Box.createHorizontalStrut(BUTTON_MARGIN));
        }

        JLabel refreshBtn = createRefreshBtn();

        // The 13-pixel vertical gap of this FlowLayout lowers the refresh label within the
        // 30-pixel toolbar.
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 13));
        rightPanel.setOpaque(false);
        rightPanel.add(refreshBtn);

        toolPanel.add(buttonsPanel);
        // The glue takes all spare width and pushes the refresh label to the right edge.
        toolPanel.add(Box.createHorizontalGlue());
        toolPanel.add(rightPanel);
        return toolPanel;
    }

    /**
     * By default the toolbar has no buttons; the returned list is read once, during construction.
     */
    protected List<KButton> supplyButtons() {
        return Collections.emptyList();
    }

    private JLabel createRefreshBtn() {
        Icon icon = Icons.getRefresh(REFRESH_ICON_HEIGHT, REFRESH_ICON_HEIGHT);
        JLabel refreshBtn = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REFRESH"));
        refreshBtn.setIcon(icon);
        // setCursor and repaint here act on this AbstractRecordList, not on the label, because
        // MouseAdapter has neither method; the label has no cursor of its own, so it shows the
        // panel's hand cursor while hovered.
        refreshBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                repaint();
            }
        });
        refreshBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click calls loadRecords directly on the event thread.
                loadRecords();
            }
        });
        return refreshBtn;
    }

    /**
     * 打开新页面
     * @param jFrame 页面对象
     */
    protected void openFrame(JFrame jFrame) {
        // Set before the frame is shown and cleared again when that frame is hidden.
        KConsoleGUI.currentFrame = jFrame;
        // The loading state stays on until the new frame fires componentShown.
        changeLoading(new LoadingData(true, "正在打开，请稍等"));

        AbstractRecordList recordList = this;
        // Registering the listener and showing the frame are queued on the event thread, to run
        // after the loading state has been set.
        SwingUtilities.invokeLater(() -> {
            jFrame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    // Once the new frame is visible, the loading state is cleared and the main
                    // window is hidden, so only one of the two windows stays on screen.
                    changeLoading(new LoadingData(false, ""));
                    KConsoleGUI.mainFrame.setVisible(false);
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    // Hiding the opened frame brings the main window back, clears currentFrame and
                    // repaints this list.
                    KConsoleGUI.mainFrame.setVisible(true);
                    KConsoleGUI.currentFrame = null;
                    recordList.repaint();
                }
            });
            jFrame.setVisible(true);
        });
    }
}
