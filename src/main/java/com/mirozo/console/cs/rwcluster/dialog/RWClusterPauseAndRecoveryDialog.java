/*
 * Pauses or resumes automatic management of a read-write cluster, with an optional dry run, and
 * streams the action's log into a text area. One dialog instance is reused: open stores the
 * cluster, picks the texts from its auto status, and resets the panel before showing it. Confirm
 * starts a background worker with the stored cluster and the checkbox state. While the worker
 * runs, the close and action buttons are locked; both the success and the error callback unlock
 * them. On success, the optional onSuccess consumer gets the cluster info from the result, and
 * then a success message appears.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.rwcluster.manage.enums.RwClusterAutoStatusEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.rwcluster.worker.RWClusterPauseAndUnpauseActionWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class RWClusterPauseAndRecoveryDialog extends KDialog {

	private MainPanel mainPanel;

	/**
	 * Set only by open. Until then it is null, and isPause treats a null cluster as not paused.
	 */
	private RWClusterInfo clusterInfo;

	/**
	 * May be null; confirm checks it before calling.
	 */
	private final Consumer<RWClusterInfo> onSuccess;

	public RWClusterPauseAndRecoveryDialog(Consumer<RWClusterInfo> onSuccess) {
		super(KConsoleGUI.mainFrame, crateOptions());
		this.onSuccess = onSuccess;
	}

	/**
	 * Only the size is fixed here. The title is chosen in open, once the cluster is known.
	 */
	private static KDialogOptions crateOptions() {
		KDialogOptions options = new KDialogOptions();
		options.setDialogWidth(800);
		options.setDialogHeight(600);
		return options;
	}

	@Override
	protected Component initContentComponent() {
		MainPanel mainPanel = new MainPanel();
		this.mainPanel = mainPanel;
		return mainPanel;
	}

	@Override
	protected void onConfirm(Object e) {
		this.mainPanel.confirm();
	}

	class MainPanel extends KLoadingPanel {
		private KAutoScrollTextArea logTextArea;

		private KCheckbox checkBox;

		private JLabel titleLabel;

		private JLabel tipLabel;

		@Override
		protected JComponent createMainComp() {
			int padding = 10;
			JPanel container = new JPanel(new SpringLayout());
			container.setOpaque(false);
			container.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));

			Box titleBox = Box.createVerticalBox();
			// Only the 100-pixel height is used. The SpringLayout constraints below pin the box's
			// west and east edges to the container, which sets its width.
			titleBox.setPreferredSize(new Dimension(0, 100));
			// These starting texts are placeholders until open calls refresh, which sets both
			// labels from the cluster's status.
			this.titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.UNPAUSE_TITLE"), SwingConstants.LEFT);
			Font titleFont = this.titleLabel.getFont();
			titleFont = titleFont.deriveFont(20F);
			this.titleLabel.setFont(titleFont);
			this.tipLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.UNPAUSE_TIP"), Icons.getHelp(13, 13),
				SwingConstants.LEFT);
			titleBox.add(this.titleLabel);
			titleBox.add(Box.createVerticalStrut(15));
			titleBox.add(this.tipLabel);

			JPanel optionBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
			optionBox.setOpaque(false);
			optionBox.setPreferredSize(new Dimension(0, 30));
			this.checkBox = new KCheckbox(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.DRY_RUN_CHECKBOX_TEXT"));
			optionBox.add(this.checkBox);

			JPanel textBox = new JPanel(new BorderLayout());
			textBox.setOpaque(false);
			textBox.setBorder(BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.TEXTAREA_TITLE")));
			this.logTextArea = new KAutoScrollTextArea();
			textBox.add(this.logTextArea);

			container.add(titleBox);
			container.add(optionBox);
			container.add(textBox);

			// The constraints stack title, options and log from top to bottom at full width. Only
			// the log box is tied to the container's south edge, so it takes all the height left
			// over after the fixed 100 and 30 pixel rows.
			SpringLayout sl = (SpringLayout) container.getLayout();
			sl.putConstraint(SpringLayout.WEST, titleBox, 0, SpringLayout.WEST, container);
			sl.putConstraint(SpringLayout.NORTH, titleBox, 0, SpringLayout.NORTH, container);
			sl.putConstraint(SpringLayout.EAST, titleBox, 0, SpringLayout.EAST, container);

			sl.putConstraint(SpringLayout.WEST, optionBox, 0, SpringLayout.WEST, container);
			sl.putConstraint(SpringLayout.NORTH, optionBox, 0, SpringLayout.SOUTH, titleBox);
			sl.putConstraint(SpringLayout.EAST, optionBox, 0, SpringLayout.EAST, container);

			sl.putConstraint(SpringLayout.WEST, textBox, 0, SpringLayout.WEST, container);
			sl.putConstraint(SpringLayout.NORTH, textBox, 0, SpringLayout.SOUTH, optionBox);
			sl.putConstraint(SpringLayout.EAST, textBox, 0, SpringLayout.EAST, container);
			sl.putConstraint(SpringLayout.SOUTH, textBox, 0, SpringLayout.SOUTH, container);

			return container;

		}

		private void appendLog(String log) {
			logTextArea.append(log);
		}

		public void confirm() {
			// The dry-run checkbox state is read at the moment confirm is pressed and passed to
			// the worker as its second argument.
			RWClusterPauseAndUnpauseActionWorker worker = new RWClusterPauseAndUnpauseActionWorker(clusterInfo, checkBox.isSelected());
			// This handler ignores the loadingData value. Any loading notice from the worker locks
			// the close button and the dialog buttons until a success or error callback unlocks
			// them.
			worker.setChangeLoading(loadingData -> {
				disableCloseButton();
				setButtonsEnable(false);
			});
			worker.setLogConsumer(this::appendLog);
			// Buttons are unlocked before the consumer runs, so the dialog stays usable even if
			// the consumer opens other UI.
			worker.setSuccessCallback(result -> {
				enableCloseButton();
				setButtonsEnable(true);
				if(onSuccess != null) {
					ManagerDataResult<RWClusterInfo> dataResult = (ManagerDataResult<RWClusterInfo>)result;
					onSuccess.accept(dataResult.getData());
				}
				KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ACTION_SUCCESS"), "");
			});
			// The error path only unlocks the buttons; it shows no message of its own here.
			worker.setErrorCallback(result -> {
				enableCloseButton();
				setButtonsEnable(true);
			});
			worker.execute();
		}

		/**
		 * isPause true means the next action is resume, so the unpause texts are shown. The log is
		 * emptied and the checkbox cleared so a reopened dialog starts fresh.
		 */
		private void refresh(boolean isPause) {
			String contentTitle = isPause
				? KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.UNPAUSE_TITLE")
				: KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.PAUSE_TITLE");
			String contentTip = isPause
				? KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.UNPAUSE_TIP")
				: KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.PAUSE_TIP");

			titleLabel.setText(contentTitle);
			tipLabel.setText(contentTip);
			logTextArea.setText("");
			checkBox.setSelected(false);
		}
	}

	private boolean isPause() {
		// A null cluster, or any status other than PAUSE, counts as not paused.
		return clusterInfo != null && clusterInfo.getAutoStatus().equals(RwClusterAutoStatusEnum.PAUSE);
	}

	/**
	 * The cluster must be stored first, because isPause reads the field. refresh runs before
	 * openDialog so the texts are correct when the dialog appears. For example, a cluster with
	 * auto status PAUSE gets the start title and the unpause texts.
	 */
	public void open(RWClusterInfo clusterInfo) {
		this.clusterInfo = clusterInfo;
		boolean isPause = isPause();
		String dialogTitle;
		if (isPause) {
			dialogTitle = KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.START_DIALOG_TITLE");
		}
		else {
			dialogTitle = KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_IS_PAUSE.STOP_DIALOG_TITLE");
		}
		titleLabel.setText(dialogTitle);
		mainPanel.refresh(isPause);
		super.openDialog();
	}
}
