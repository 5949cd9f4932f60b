/*
 * Runs a one-click check of a read-write cluster and shows the per-node results as a tree. The
 * cluster info is carried inside the nested options object, and the content panel reads it back
 * through the dialog's options when confirm is pressed. onConfirm passes control to
 * MainPanel.check, which starts a background worker. The worker drives the loading overlay and, on
 * success, hands back the check results, which replace the panel's contents with a scrollable
 * tree. initContentComponent must have run before confirm, because onConfirm calls the panel it
 * stored.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNodeCheckResult;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterCheck.ClusterOneCheckTree;
import com.mirozo.console.cs.rwcluster.worker.RWClusterOneCheckWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RWClusterOneCheckDialog extends KDialog {

	private MainPanel mainPanel;

	public RWClusterOneCheckDialog(RWClusterInfo clusterInfo) {
		super(KConsoleGUI.mainFrame, new DialogOptions(clusterInfo));
	}

	@SuppressWarnings("java:S2160")
	private static class DialogOptions extends KDialogOptions {

		/**
		 * Kept here so MainPanel.check can get the cluster back from the dialog's options later.
		 */
		private final RWClusterInfo clusterInfo;

		public DialogOptions(RWClusterInfo clusterInfo) {
			this.clusterInfo = clusterInfo;
			String dialogTitle;
			// A running cluster gets the check title; a stopped one reuses the monitor bundle's
			// start-dialog title.
			if (clusterInfo.isRunning()) {
				dialogTitle = KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHECK.TITLE");
			}
			else {
				dialogTitle = KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_MONITOR.START_DIALOG_TITLE");
			}
			setDialogTitle(dialogTitle);
			setConfirmButtonText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECK"));
			setDialogWidth(800);
			setDialogHeight(600);
		}

		public RWClusterInfo getClusterInfo() {
			return clusterInfo;
		}

	}

	@Override
	protected Component initContentComponent() {
		MainPanel mainPanel = new MainPanel();
		this.mainPanel = mainPanel;
		return mainPanel;
	}

	@Override
	protected void onConfirm(Object e) {
		this.mainPanel.check();
	}

	class MainPanel extends KLoadingPanel {

		private JPanel container;


		protected JComponent createMainComp() {
			this.container = new JPanel(new BorderLayout());
			this.container.setOpaque(false);
			int gap = 8;
			this.container.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

			JPanel textBox = new JPanel(new BorderLayout());
			textBox.setOpaque(false);
			textBox.setBorder(BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG")));

			return this.container;
		}

		public void check() {
			// The cast holds because the constructor always passes a DialogOptions to super.
			DialogOptions dialogOptions = ((DialogOptions) RWClusterOneCheckDialog.this.options);
			RWClusterInfo clusterInfo = dialogOptions.getClusterInfo();
			RWClusterOneCheckWorker worker = new RWClusterOneCheckWorker(clusterInfo);
			worker.setChangeLoading(this::changeLoading);
			// The worker reports a generic result, so it is cast unchecked to the
			// list-of-node-results shape this dialog expects.
			worker.setSuccessCallback(result -> {
				ManagerDataResult<List<ClusterNodeCheckResult>> dataResult = (ManagerDataResult<List<ClusterNodeCheckResult>>) result;
				showCheckTree(dataResult.getData());
			});
			worker.execute();
		}

		private void showCheckTree(List<ClusterNodeCheckResult> checkResults) {
			ClusterOneCheckTree clusterCheckTree = new ClusterOneCheckTree();

			// Null data puts the tree into its error state. An empty list still goes to addNodes.
			if (checkResults == null) {
				clusterCheckTree.error();
			}
			else {
				clusterCheckTree.addNodes(checkResults);
			}
			// The old contents are cleared first so a repeated check replaces the previous tree
			// instead of stacking a new one beside it. revalidate and repaint are needed because
			// the panel changes after it is already on screen.
			this.container.removeAll();
			this.container.add(new KScrollPane(clusterCheckTree));
			this.container.revalidate();
			this.container.repaint();
		}
	}

}
