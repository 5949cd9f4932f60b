/*
 * Shows the details of one read-write cluster node in a dialog with four tabs: system, database,
 * WAL and license information. Callers build the dialog once and call open with a node detail,
 * which rebuilds every tab inside the panel made by initContentComponent. Each tab stacks titled
 * sections from top to bottom with SpringLayout through addVerticalItem. Each section is a title
 * bar above a text area, a parsed table or a key/value form filled from the model getters. Because
 * the container field is set only in initContentComponent, that method must have run before open
 * is called.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.rwcluster.manage.model.DBInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.SysWalInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.SystemInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNodeDetail;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.systemInfotable.SystemInfoTable;
import com.mirozo.swing.KUIWidgets;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class RWClusterNodeDetailDialog extends KDialog {
    /**
     * Set only by initContentComponent and emptied and refilled by init on every open, so it stays
     * null until the content component has been created.
     */
    private JComponent container;

    public RWClusterNodeDetailDialog() {
        // The options come from a static method because nothing on the instance can be used before
        // the super call.
        super(KConsoleGUI.mainFrame, crateOptions());
    }

    /**
     * Gives a fixed 800 by 600 dialog with the footer turned off, and a title taken from the
     * resource bundle.
     */
    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.DIALOG_TITLE"));
        options.setDialogWidth(800);
        options.setDialogHeight(600);
        options.setShowFoot(false);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        int gap = 8;
        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        // Leaves an 8 pixel margin on every side between the dialog edge and the tabbed pane.
        container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        this.container = container;
        return container;
    }

    /**
     * Adds subPanel to a SpringLayout container and stretches it to the full width. Its top is
     * pinned to the bottom of the child that was last before it, or to the top of the container if
     * it is the first. The container must use SpringLayout or the cast throws ClassCastException.
     * No SOUTH edge is set, so each item's height comes from its preferred size; this is why
     * callers set heights such as 80 or 150.
     */
    private void addVerticalItem(JComponent container, JComponent subPanel) {
        // The snapshot is taken before the add; otherwise the last element would be subPanel
        // itself and it would be pinned below itself.
        Component[] subComponents = container.getComponents();
        container.add(subPanel);
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, subPanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, subPanel, 0, SpringLayout.EAST, container);
        // An empty array means this is the first item, so it goes against the container's top
        // edge.
        if (subComponents != null && subComponents.length > 0) {
            Component lastComp = subComponents[subComponents.length - 1];
            sl.putConstraint(SpringLayout.NORTH, subPanel, 0, SpringLayout.SOUTH, lastComp);
        } else {
            sl.putConstraint(SpringLayout.NORTH, subPanel, 0, SpringLayout.NORTH, container);
        }
    }

    /**
     * Builds a left-aligned row holding a small 5 by 15 coloured block followed by the title
     * label.
     */
    private JComponent createTitleComp(String title) {
        JPanel container = new JPanel();
        container.setLayout(new FlowLayout(FlowLayout.LEFT));
        container.setOpaque(false);

        JPanel block = new JPanel();
        block.setPreferredSize(new Dimension(5, 15));
        block.setBackground(new Color(184, 28, 34));

        JLabel titleLabel = new JLabel(title);
        container.add(block);
        container.add(titleLabel);
        return container;
    }

    /**
     * Builds a word-wrapping text area that breaks at word boundaries, with 5 pixels of top
     * padding and 10 of left padding.
     */
    private JComponent createTextComp(String text) {
        JTextArea textLabel = new JTextArea(text);
        textLabel.setLineWrap(true);
        textLabel.setWrapStyleWord(true);
        textLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 0));
        return textLabel;
    }

    /**
     * Builds one titled section. The 25 pixel title row is pinned to the top and both sides.
     * subPanel is pinned below it and to the other three edges, so the content takes whatever
     * height is left. The bottom matte border draws a 1 pixel light grey line between stacked
     * sections.
     */
    private JComponent createTitleWrapperPanel(String title, JComponent subPanel) {
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setOpaque(false);
        contentPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));

        JComponent titlePanel = createTitleComp(title);
        titlePanel.setPreferredSize(new Dimension(200, 25));
        contentPanel.add(titlePanel);
        contentPanel.add(subPanel);
        SpringLayout sl = (SpringLayout) contentPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, titlePanel, 0, SpringLayout.WEST, contentPanel);
        sl.putConstraint(SpringLayout.NORTH, titlePanel, 0, SpringLayout.NORTH, contentPanel);
        sl.putConstraint(SpringLayout.EAST, titlePanel, 0, SpringLayout.EAST, contentPanel);
        sl.putConstraint(SpringLayout.WEST, subPanel, 0, SpringLayout.WEST, contentPanel);
        sl.putConstraint(SpringLayout.NORTH, subPanel, 0, SpringLayout.SOUTH, titlePanel);
        sl.putConstraint(SpringLayout.EAST, subPanel, 0, SpringLayout.EAST, contentPanel);
        sl.putConstraint(SpringLayout.SOUTH, subPanel, 0, SpringLayout.SOUTH, contentPanel);
        return contentPanel;
    }

    private JPanel createTableWrapper(JComponent comp) {
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setOpaque(false);
        // Uses 10 pixels of padding at the top and left and 200 on the right, so tables never
        // reach the full width of the section.
        wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 200));
        wrapper.add(comp);
        return wrapper;
    }

    /**
     * Stacks four sections with preferred heights of 80, 130, 150 and 150. The 32767 width is
     * overridden by the west and east constraints that addVerticalItem sets, so only the height
     * takes effect.
     */
    private JComponent createSystemInfoComp(SystemInfo systemInfo) {
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setBackground(Color.WHITE);

        JComponent versionComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.SYSTEM_VERSION"),
            createTextComp(systemInfo.getVersionInfo()));
        versionComp.setPreferredSize(new Dimension(32767, 80));

        JComponent memoryInfoComp;
        // isNotBlank also rejects null. A null, empty or whitespace-only memory text gets a 60 by
        // 40 empty-data placeholder instead of a table.
        if (StringUtils.isNotBlank(systemInfo.getMemoryInfo())) {
            memoryInfoComp = createTableWrapper(new SystemInfoTable(systemInfo.getMemoryInfo()));
        } else {
            memoryInfoComp = KUIWidgets
                .empty(new Dimension(60, 40),
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_DATA"));
        }
        JComponent memoryComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.MEMORY_INFO"),
            memoryInfoComp);
        memoryComp.setPreferredSize(new Dimension(32767, 130));

        JComponent diskInfoComp;
        // The same blank check applies to disk text. The replace call changes every occurrence
        // before the text reaches SystemInfoTable.
        if (StringUtils.isNotBlank(systemInfo.getDiskInfo())) {
            // keep the "Mounted on" header as a single column name
            String diskInfo = systemInfo.getDiskInfo().replace("Mounted on", "MountedOn");
            diskInfoComp = createTableWrapper(new SystemInfoTable(diskInfo));
        } else {
            diskInfoComp = KUIWidgets
                .empty(new Dimension(60, 40),
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_DATA"));
        }

        JComponent diskComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.DISK_INFO"),
            diskInfoComp);
        diskComp.setPreferredSize(new Dimension(32767, 150));

        // The CPU form has a 100 pixel label column and no gap between rows; each item is added
        // under its resource key.
        KForm form = new KForm();
        form.setRowMargin(0);
        form.setLabelWidth(100);
        form.item("RW_CLUSTER_NODE_DETAIL.CPU_COUNTS", new KFormItemLabel(systemInfo.getCpuCounts()));
        form.item("RW_CLUSTER_NODE_DETAIL.MODEL_NAME", new KFormItemLabel(systemInfo.getCpuModelName()));
        form.item("RW_CLUSTER_NODE_DETAIL.CPU_MHZ", new KFormItemLabel(systemInfo.getCpuMHz()));
        JComponent cpuComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.CPU_INFO"),
            form);
        cpuComp.setPreferredSize(new Dimension(32767, 150));

        // The order of these calls sets the order on screen from top to bottom, because each item
        // is pinned below the one added before it.
        addVerticalItem(contentPanel, versionComp);
        addVerticalItem(contentPanel, memoryComp);
        addVerticalItem(contentPanel, diskComp);
        addVerticalItem(contentPanel, cpuComp);
        return contentPanel;
    }

    /**
     * Pairs an already localized label with the raw getter value. The list order is the order in
     * which the database form shows its rows.
     */
    private List<Pair<String, String>> toDBConfigPairs(DBInfo dbInfo) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.NAME"), dbInfo.getClusterName()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.TYPE"), dbInfo.getNodeType()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE.HOST"), dbInfo.getNodeHost()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.SYNCHRONOUS"), dbInfo.getSynchronous()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_PORT"), dbInfo.getDbPort()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_MODE"), dbInfo.getDbMode()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DB_USER"), dbInfo.getDbUser()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DATA_DIR"), dbInfo.getDataDir()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.BIN_DIR"), dbInfo.getBinDir()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.LOG_DIR"), dbInfo.getLogDir()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.DB_VERSION"), dbInfo.getDbVersion()));
        return pairs;
    }

    /**
     * Builds the same kind of label/value list for the HA manager settings, in display order.
     */
    private List<Pair<String, String>> toHamgrConfigPairs(DBInfo dbInfo) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.HAMGR_DB"), dbInfo.getHamgrDb()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.HAMGR_USER"), dbInfo.getHamgrUser()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.HAMGR_LOG"), dbInfo.getHamgrLogDir()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.FAILOVER"), dbInfo.getFailover()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.RECOVERY"), dbInfo.getRecovery()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.TRUSTED_SERVERS"), dbInfo.getTrustedServers()));
        pairs.add(Pair.of(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_INFO.VIRTUAL_IP"), dbInfo.getVirtualIP()));
        return pairs;
    }

    private JComponent createDBInfo(DBInfo dbInfo) {
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setBackground(Color.WHITE);
        // No edges of the container are constrained, so SpringLayout does not give this panel a
        // useful preferred size. The explicit 800 height is the height the scroll pane scrolls
        // over.
        contentPanel.setPreferredSize(new Dimension(0, 800));

        KForm dbForm = new KForm();
        dbForm.setLabelWidth(80);
        dbForm.setRowMargin(0);
        for (Pair<String, String> pair : toDBConfigPairs(dbInfo)) {
            // The localized label is passed both as the item key and as the label text, because
            // the pairs already hold translated strings.
            dbForm.item(pair.getKey(), pair.getKey(), new KFormItemLabel(pair.getValue()));
        }
        JComponent dbComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.DB_CONFIG"),
            dbForm);
        dbComp.setPreferredSize(new Dimension(32767, 460));

        KForm hamgrForm = new KForm();
        hamgrForm.setLabelWidth(80);
        hamgrForm.setRowMargin(0);
        for (Pair<String, String> pair : toHamgrConfigPairs(dbInfo)) {
            hamgrForm.item(pair.getKey(), pair.getKey(), new KFormItemLabel(pair.getValue()));
        }
        JComponent hamgrComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.HAMGR_CONFIG"),
            hamgrForm);
        hamgrComp.setPreferredSize(new Dimension(32767, 460));

        addVerticalItem(contentPanel, dbComp);
        addVerticalItem(contentPanel, hamgrComp);

        // The stacked sections go into a transparent, borderless scroll pane, so the tab can
        // scroll when the dialog is shorter than the content.
        JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * Builds two sections: the WAL directory as wrapping text (80 high) and a form with the file
     * count and total size (150 high).
     */
    private JComponent createSysWalInfo(SysWalInfo sysWalInfo) {
        JPanel contentPanel = new JPanel(new SpringLayout());
        contentPanel.setBackground(Color.WHITE);

        JComponent walDirComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.SYS_WAL_DIR"),
            createTextComp(sysWalInfo.getSysWalDir()));
        walDirComp.setPreferredSize(new Dimension(32767, 80));

        KForm form = new KForm();
        form.setLabelWidth(80);
        form.setRowMargin(0);
        form.item("RW_CLUSTER_NODE_DETAIL.FILE_NUM", new KFormItemLabel(sysWalInfo.getSysWalFilesNum()));
        form.item("RW_CLUSTER_NODE_DETAIL.FILE_SIZE", new KFormItemLabel(sysWalInfo.getSysWalFilesSize()));
        JComponent sysDirComp = createTitleWrapperPanel(
            KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.SYS_WAL_FILES"),
            form);
        sysDirComp.setPreferredSize(new Dimension(32767, 150));

        addVerticalItem(contentPanel, walDirComp);
        addVerticalItem(contentPanel, sysDirComp);
        return contentPanel;
    }

    private JComponent createLicenseInfo(String license) {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBackground(Color.WHITE);
        // The fixed 500 by 800 preferred size sets the scrolled extent. Longer license text is
        // laid out inside that box and does not grow the view.
        contentPanel.setPreferredSize(new Dimension(500, 800));

        JComponent textComp = createTextComp(license);
        contentPanel.add(textComp);

        JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * Replaces the dialog content with a new tabbed pane in the order system, database, WAL,
     * license. removeAll comes first so that reopening for another node does not stack a second
     * pane. A null nodeDetail, or a null sub-model, throws NullPointerException in the builders
     * before anything is added.
     */
    private void init(RWClusterNodeDetail nodeDetail) {
        container.removeAll();
        KTabbedPane tabbedPane = new KTabbedPane();
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.SYSTEM_INFO"),
            createSystemInfoComp(nodeDetail.getSystemInfo()));
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.DB_INFO"),
            createDBInfo(nodeDetail.getDbInfo()));
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.SYS_WAL_INFO"),
            createSysWalInfo(nodeDetail.getSysWalInfo()));
        tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_DETAIL.LICENSE_INFO"),
            createLicenseInfo(nodeDetail.getLicenseInfo()));
        container.add(tabbedPane);
        // Calling repaint and revalidate after the swap makes the new component tree get laid out
        // and drawn.
        container.repaint();
        container.revalidate();
    }

    /**
     * The content is built before openDialog, so the dialog already holds this node's data when it
     * appears.
     */
    public void open(RWClusterNodeDetail nodeDetail) {
        init(nodeDetail);
        super.openDialog();
    }
}
