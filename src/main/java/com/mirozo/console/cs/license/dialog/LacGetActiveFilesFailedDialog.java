/*
 * Lets the user correct the host and port of the LAC web API after fetching active files failed,
 * and checks the new address before handing it on. The dialog options carry the initial host and
 * port, which initContentComponent copies into the form fields. Confirm reads both fields, shows a
 * checking state on the confirm button, then asks LacLicenseManager to check the address. A
 * reachable address closes the dialog and passes a LacGetActiveFilesParams to onSuccess. An
 * unreachable one rewrites the red tip with that address and restores the button so the user can
 * try again.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.model.LacGetActiveFilesParams;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class LacGetActiveFilesFailedDialog extends KDialog {
	private static final String KEY_LAC_WEB_HOST = "LICENSE.TEXT.LAC_WEB_API_HOST";
	private static final String KEY_LAC_WEB_PORT = "LICENSE.TEXT.LAC_WEB_API_PORT";

	/**
	 * Built in initContentComponent; it holds the host and port fields that are read on confirm.
	 */
	private KForm kForm;
	/**
	 * Red message area that starts with the unreachable notice and is rewritten after each failed
	 * check.
	 */
	private KTextArea tipText;
	/**
	 * Must be set before a check can succeed, because onConfirm calls it without a null test.
	 */
	private Consumer<LacGetActiveFilesParams> onSuccess;

	public LacGetActiveFilesFailedDialog(JFrame frame, String host, Integer port) {
		super(frame, new DialogOptions(host, port));
	}

	@Override
	protected void onConfirm(Object actionEvent) {
		String host = kForm.getItemInputStringValue(KEY_LAC_WEB_HOST);
		Integer port= kForm.getItemInputIntValue(KEY_LAC_WEB_PORT);

		// The original button label is saved so the failure branch can restore it after the
		// checking label was shown.
		String text = confirmButton.getText();
		confirmButton.setText(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.CHECKING"));
		confirmButton.setEnabled(false);

		// The check is queued to a later event-dispatch turn instead of running inline, and it
		// runs on that thread, so the dialog handles no other events while checkLacWeb runs.
		SwingUtilities.invokeLater(() -> {
			LacLicenseManager licenseManager = SpringUtils.getBean(LacLicenseManager.class);
			if (licenseManager.checkLacWeb(host, port).isSuccess()) {
				LacGetActiveFilesParams params = new LacGetActiveFilesParams();
				params.setLacHost(host);
				params.setLacPort(port);
				// The dialog is closed before onSuccess runs, so the consumer sees it already
				// closed.
				closeDialog();
				onSuccess.accept(params);
			} else {
				// Fills the retry message with host and port joined by a colon; for example, host
				// dbhost and port 9000 give dbhost:9000.
				tipText.setText(String.format(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_WEB_URL_UN_REACHABLE_TRY"), String.format("%s:%d", host, port)));
				confirmButton.setText(text);
				confirmButton.setEnabled(true);
			}
		});
	}

	@Override
	protected Component initContentComponent() {
		// The constructor always passes this dialog's DialogOptions, so the cast recovers the
		// initial host and port.
		DialogOptions dialogOptions = (DialogOptions) options;
		JPanel dialogContent = new JPanel(new SpringLayout());
		dialogContent.setOpaque(false);
		dialogContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		tipText = new KTextArea(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_WEB_URL_UN_REACHABLE"));
		tipText.setColor(Color.RED);
		tipText.setForeground(Color.RED);
		tipText.setLineWrap(true);
		tipText.setPreferredSize(new Dimension(0, 30));
		kForm = new KForm(new Insets(0, 0, 0, 0));
		kForm.item(KEY_LAC_WEB_HOST, new KFormItemTextField(dialogOptions.getHost()));
		// The number field takes text, so the port is converted with String.valueOf.
		kForm.item(KEY_LAC_WEB_PORT, new KFormItemNumberField(String.valueOf(dialogOptions.getPort())));
		SpringLayoutUtils.topFixedAndBottomAdapt(dialogContent, tipText, kForm, 0);
		return dialogContent;
	}

	public void setOnSuccess(Consumer<LacGetActiveFilesParams> onSuccess) {
		this.onSuccess = onSuccess;
	}

	@EqualsAndHashCode(callSuper = false)
	@Data
	static class DialogOptions extends KDialogOptions {

		private String host;
		private Integer port;

		public DialogOptions(String host, Integer port) {
			this.host = host;
			this.port = port;
			this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LAC_WEB_API_CONFIG"));
			this.setDialogWidth(450);
			this.setDialogHeight(250);
		}
	}
}
