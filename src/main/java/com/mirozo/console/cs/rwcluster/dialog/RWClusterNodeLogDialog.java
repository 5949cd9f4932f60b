/*
 * Shows one cluster node's log text in a dialog with a refresh button. open saves the cluster and
 * node, starts a fetch worker, then opens the dialog. The refresh button runs the same reloadData
 * with the saved pair. Each worker run switches NodeLogMain's loading state and, on success, puts
 * the returned string into the text area.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.rwcluster.worker.RWClusterViewNodeLogWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class RWClusterNodeLogDialog extends KDialog {
    /**
     * Created in initContentComponent; reloadData uses it for loading-state and text updates.
     */
    private NodeLogMain main;
    /**
     * clusterInfo and clusterNode are set only by open and are read by each reloadData call, so a
     * refresh always fetches the node that was last opened.
     */
    private RWClusterInfo clusterInfo;
    private RWClusterNode clusterNode;

    public RWClusterNodeLogDialog() {
        super(KConsoleGUI.mainFrame, crateOptions());
    }

    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_LOG.DIALOG_TITLE"));
        options.setDialogWidth(800);
        options.setDialogHeight(600);
        options.setShowFoot(false);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        // The refresh callback ignores the click event and always reloads with the saved cluster
        // and node.
        NodeLogMain main = new NodeLogMain(e -> reloadData());
        this.main = main;
        return main;
    }

    /**
     * A loading panel whose main component has a button bar above a titled, scrollable log area.
     * textArea is assigned in createMainComp, so changeText works only after that method has run.
     */
    static class NodeLogMain extends KLoadingPanel {
        private JTextArea textArea;
        private Consumer<Object> onRefreshBtnClick;

        public NodeLogMain(Consumer<Object> onRefreshBtnClick) {
            this.onRefreshBtnClick = onRefreshBtnClick;
        }

        @Override
        protected JComponent createMainComp() {
            int padding = 8;
            JPanel container = new JPanel(new SpringLayout());
            container.setOpaque(false);
            container.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));

            JPanel buttonWrapper = new JPanel();
            buttonWrapper.setOpaque(false);
            // Only the 40 pixel height counts; the width comes from the west and east constraints
            // below.
            buttonWrapper.setPreferredSize(new Dimension(0, 40));
            buttonWrapper.setLayout(new FlowLayout(FlowLayout.LEFT));
            KButton refreshButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REFRESH"));
            refreshButton.onClick(e -> onRefreshBtnClick.accept(e));
            buttonWrapper.add(refreshButton);

            JPanel textWrapper = new JPanel(new BorderLayout());
            textWrapper.setOpaque(false);
            textWrapper.setBorder(BorderFactory.createTitledBorder(
                KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_NODE_LOG.TEXTAREA_TITLE")));
            textArea = new JTextArea();

            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            textWrapper.add(scrollPane);

            container.add(buttonWrapper);
            container.add(textWrapper);
            SpringLayout sl = (SpringLayout) container.getLayout();
            sl.putConstraint(SpringLayout.WEST, buttonWrapper, 0, SpringLayout.WEST, container);
            sl.putConstraint(SpringLayout.NORTH, buttonWrapper, 0, SpringLayout.NORTH, container);
            sl.putConstraint(SpringLayout.EAST, buttonWrapper, 0, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.WEST, textWrapper, 0, SpringLayout.WEST, container);
            // Leaves an 8 pixel gap between the button bar and the log area.
            sl.putConstraint(SpringLayout.NORTH, textWrapper, 8, SpringLayout.SOUTH, buttonWrapper);
            sl.putConstraint(SpringLayout.EAST, textWrapper, 0, SpringLayout.EAST, container);
            // Pinning the south edge makes the log area take all the height left under the button
            // bar.
            sl.putConstraint(SpringLayout.SOUTH, textWrapper, 0, SpringLayout.SOUTH, container);
            return container;
        }

        public void changeText(String text) {
            textArea.setText(text);
        }
    }

    private void reloadData() {
        // Each reload creates a new worker for the saved cluster and node, passing 300 as its
        // third argument.
        RWClusterViewNodeLogWorker worker = new RWClusterViewNodeLogWorker(clusterInfo, clusterNode, 300);
        worker.setChangeLoading(loadingData -> main.changeLoading(loadingData));
        worker.setSuccessCallback(result -> {
            // The success result is assumed to be a ManagerDataResult of String. Any other type
            // throws ClassCastException inside the callback.
            @SuppressWarnings("unchecked")
            ManagerDataResult<String> dataResult = (ManagerDataResult<String>) result;
            main.changeText(dataResult.getData());
        });
        worker.execute();
    }

    public void open(RWClusterInfo clusterInfo, RWClusterNode clusterNode) {
        this.clusterInfo = clusterInfo;
        this.clusterNode = clusterNode;
        // The fetch is started before openDialog, so loading begins as the dialog opens instead of
        // waiting for a refresh click.
        reloadData();
        super.openDialog();
    }

}
