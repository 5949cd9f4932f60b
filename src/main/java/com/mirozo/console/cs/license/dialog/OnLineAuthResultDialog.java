/*
 * Builds the body of the online authorization result dialog as a single GridBag column. The rows
 * are the first part of the server message, a table of existing authorization records, the second
 * part of the message, and then a filler panel. Each row is added only when its data exists, and
 * gridy advances after each one, so absent parts leave no gap. When the options allow it, the
 * table's change-MAC action asks for confirmation, invalidates the chosen record's MAC online with
 * the stored token, shows a success dialog and closes this one.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.license.model.OnlineInvalidateMacParams;
import com.mirozo.console.cbb.license.online.BBSAuthDataRecord;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.worker.OnlineInvalidateMacWorker;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.SimpleDialog;
import com.mirozo.swing.dialog.SimpleDialogOptions;
import com.mirozo.swing.dialog.SimpleDialogType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class OnLineAuthResultDialog extends SimpleDialog {

    public OnLineAuthResultDialog(JFrame parent, OnLineAuthResultDialogOptions options) {
        super(parent, options);
    }

    @Override
    protected JComponent createContentComp() {
        OnLineAuthResultDialogOptions dialogOptions = (OnLineAuthResultDialogOptions) this.options;
        List<String> messages = dialogOptions.splitMessage();
        List<BBSAuthDataRecord> dataRecords = dialogOptions.getAuthList();

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // There is one column, stretched horizontally, and each row gets a 5-pixel top inset as
        // spacing.
        gbc.insets = new Insets(5, 0, 0, 0);

        gbc.gridy = 0;

        // 顶部提示文本
        if (messages.size() > 0) {
            // \R matches any line-break sequence, and replacing it with spaces leaves the wrapping
            // to the text area. For the message "Top$$Bottom", this row shows "Top".
            String topStr = messages.get(0).replaceAll("\\R", " ");
            JTextArea topText = createAutoHeightTextArea(topStr);
            mainPanel.add(topText, gbc);
            gbc.gridy++;
        }

        // 中间表格
        if (!dataRecords.isEmpty()) {
            OnLineAuthTableOptions tableOptions = new OnLineAuthTableOptions();
            tableOptions.setShowChangeMacBtn(dialogOptions.isShowChangeMacBtn());
            // Rows are not selectable. The only interaction is the action column, which exists
            // only when showChangeMacBtn is true.
            tableOptions.buildRowSelectionAllowed(false);
            OnLineAuthTable onLineAuthTable = new OnLineAuthTable(tableOptions);
            onLineAuthTable.setRecords(dataRecords);
            // A width of 0 lets the horizontal fill set the width, and the preferred height is 80.
            onLineAuthTable.setPreferredSize(new Dimension(0, 80));
            onLineAuthTable.setOnChangeMac(
                    (BBSAuthDataRecord record) -> KDialog.confirm(
                            KConsoleGUI.getCurrentFrame(),
                            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CHANGE_MAC_TIP"),
                            KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_ORIGIN_MAC"),
                            new Dimension(400, 200),
                            e -> {
                                // This runs only after the user confirms. The MAC comes from the
                                // clicked row and the token comes from the dialog options.
                                OnlineInvalidateMacParams params = new OnlineInvalidateMacParams();
                                params.setMacAddress(record.getMacAddress());
                                params.setToken(dialogOptions.getBbsToken());
                                OnlineInvalidateMacWorker worker = new OnlineInvalidateMacWorker(params);
                                worker.setSuccessCallback(result -> {
                                    SimpleDialogOptions successOptions = new SimpleDialogOptions()
                                            .buildTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CHANGE_MAC_SUCCESS_TITLE"))
                                            .buildContent(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_CHANGE_MAC_SUCCESS_CONTENT"))
                                            .buildDimension(new Dimension(400, 200))
                                            .buildDialogType(SimpleDialogType.SUCCESS);
                                    new SimpleDialog(
                                            KConsoleGUI.getCurrentFrame(),
                                            successOptions
                                    ).openDialog();
                                    // This dialog is closed only from the success callback, after
                                    // the success dialog has been opened.
                                    closeDialog();
                                });
                                worker.execute();
                            }
                    ));
            mainPanel.add(onLineAuthTable, gbc);
            gbc.gridy++;
        }

        // 底部提示文本
        if (messages.size() > 1) {
            // Text after a second $$ separator is never shown, because only parts 0 and 1 are
            // read. For "Top$$Bottom", this row shows "Bottom".
            String bottomStr = messages.get(1).replaceAll("\\R", " ");
            JTextArea bottomText = createAutoHeightTextArea(bottomStr);
            mainPanel.add(bottomText, gbc);
            gbc.gridy++;
        }

        // 补充剩余空白区域
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        JPanel gluePanel = new JPanel();
        gluePanel.setOpaque(false);
        mainPanel.add(gluePanel, gbc);

        return mainPanel;
    }

    private static JTextArea createAutoHeightTextArea(String text) {
        JTextArea textArea = new JTextArea(text);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setOpaque(false);
        textArea.setBackground(UIManager.getColor("Panel.background"));
        textArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // 动态适应宽度变化
        textArea.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                textArea.revalidate();
            }
        });
        return textArea;
    }
}
