/*
 * Lets the user pick an existing primary/standby cluster to expand. On initData a
 * RWClusterGetClustersWorker loads the clusters, toggling the loading panel, and either fills the
 * table or shows an empty-data label. Clicking a row records it as the selection and enables Next,
 * and the table's second action opens the info dialog for that row. Next saves the selection into
 * the shared expand model and advances only when the selected cluster is running; otherwise an
 * error dialog is shown and the page stays.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.expand;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.SelectClusterTable;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.worker.rwcluster.RWClusterGetClustersWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * @description 主备集群扩容 -> 选择集群
 **/
public class RWClusterExpandSelectPage extends AbstractActionPage {

    /**
     * Pixel inset on every side of the page, also used as the vertical spacing between the title
     * and the table.
     */
    private static final int PAGE_GAP = 5;

    private final RWClusterExpandModel expandEntity;
    private SelectPageMain pageMain;

    private SelectClusterTable selectClusterTable;
    private JButton nextButton;

    /**
     * Set only by the table's row callback. It stays null until a row is chosen, which keeps Next
     * disabled and verification false.
     */
    private RWClusterInfo selectRWClusterInfo;
    private RWClusterInfoDialog clusterInfoDialog;

    public RWClusterExpandSelectPage(RWClusterExpandModel expandEntity) {
        this.expandEntity = expandEntity;
    }

    @Override
    protected void initUI() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(PAGE_GAP, PAGE_GAP, PAGE_GAP, PAGE_GAP));

        this.clusterInfoDialog = new RWClusterInfoDialog();
        this.pageMain = new SelectPageMain();

        add(this.pageMain);
    }

    @Override
    protected void initData() {
        // The success callback writes to selectClusterTable, which is assigned only when
        // SelectPageMain builds its main component, so pageMain must be built before this result
        // arrives.
        new RWClusterGetClustersWorker(pageMain::changeLoading, clusters -> {
            // An empty list replaces the table area with the empty-data label instead of showing a
            // table with zero rows.
            if (clusters.isEmpty()) {
                this.pageMain.showEmptyData();
            } else {
                this.selectClusterTable.setRecords(clusters);
            }
        }).execute();
    }

    class SelectPageMain extends KLoadingPanel {

        @Override
        protected JComponent createMainComp() {
            JPanel container = new JPanel(new SpringLayout());
            container.setOpaque(false);

            // 标题
            JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.SELECT_EXPAND_CLUSTER"));
            titleLabel.setFont(KStyles.getFont().deriveFont(13F));

            // 表格
            selectClusterTable = new SelectClusterTable(record -> {
                selectRWClusterInfo = record;
                nextButton.setEnabled(true);
            }, record -> clusterInfoDialog.open(record));

            container.add(titleLabel);
            container.add(selectClusterTable);

            SpringLayout sl = (SpringLayout) container.getLayout();
            sl.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, container);
            sl.putConstraint(SpringLayout.EAST, titleLabel, 0, SpringLayout.EAST, container);

            sl.putConstraint(SpringLayout.WEST, selectClusterTable, 0, SpringLayout.WEST, container);
            // The table sits PAGE_GAP pixels below the title and is pinned to the container's
            // west, east and south edges, so it takes all the remaining height.
            sl.putConstraint(SpringLayout.NORTH, selectClusterTable, PAGE_GAP, SpringLayout.SOUTH, titleLabel);
            sl.putConstraint(SpringLayout.EAST, selectClusterTable, 0, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.SOUTH, selectClusterTable, 0, SpringLayout.SOUTH, container);

            return container;
        }

        public void showEmptyData() {
            showCenterComponent(new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_DATA")));
        }
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.SELECT_CLUSTER");
    }

    @Override
    public boolean verification() {
        return isSelectedRow();
    }

    @Override
    public void savePageData() {
        // Copies the current selection into the model that later pages read. It may be null if
        // this is called before any row is chosen.
        RWClusterInfo clusterInfo = this.selectRWClusterInfo;
        this.expandEntity.setClusterInfo(clusterInfo);
    }

    private boolean isSelectedRow() {
        return this.selectRWClusterInfo != null;
    }

    @Override
    protected FooterAction createNextAction(boolean enabled) {
        // The button is kept in a field so the row callback can enable it later. Its initial state
        // ignores the enabled argument and follows only whether a row is already selected.
        this.nextButton = FooterButtons.createNextButton();
        this.nextButton.setEnabled(isSelectedRow());
        return new FooterAction(this.nextButton, router -> {
            if (verification()) {
                // A selected but stopped cluster blocks navigation: nothing is saved to the model
                // and an error dialog asks the user to start the cluster first.
                if (selectRWClusterInfo.isRunning()) {
                    savePageData();
                    router.next();
                } else {
                    KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.ERROR.NEED_START_CLUSTER"));
                }
            }
        });
    }
}
