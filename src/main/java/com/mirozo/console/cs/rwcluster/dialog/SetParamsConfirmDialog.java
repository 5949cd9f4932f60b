/*
 * Asks the user how to apply changed cluster parameters: cancel, apply without a restart, or apply
 * and restart. open fills a read-only text area with the parameter names and shows the dialog.
 * Each apply button closes the dialog first and then passes the click event to the matching
 * callback given to the constructor. Either callback may be null, in which case that button only
 * closes the dialog.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;

public class SetParamsConfirmDialog extends KDialog {

    private KTextArea textArea;
    /**
     * Runs when the user chooses to set parameters without restarting.
     */
    private final Consumer<Object> onOnlySet;
    /**
     * Runs when the user chooses to set parameters and restart.
     */
    private final Consumer<Object> onSetAndRestart;

    public SetParamsConfirmDialog(Consumer<Object> onOnlySet, Consumer<Object> onSetAndRestart){
        super(KConsoleGUI.mainFrame, crateOptions());
        this.onOnlySet = onOnlySet;
        this.onSetAndRestart = onSetAndRestart;
    }

    private static KDialogOptions crateOptions(){
        KDialogOptions options = new KDialogOptions();
        options.setDialogWidth(400);
        options.setDialogHeight(200);
        return options;
    }

    /**
     * Joins the parameter names with commas, e.g. params named a and b give "a,b"; an empty list
     * gives an empty string.
     */
    private String getParamNames(List<RWClusterParam> params){
        List<String> names = params.stream().map(RWClusterParam::getParamName).collect(Collectors.toList());
        return StringUtils.join(names, ",");
    }

    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        container.setBorder(new EmptyBorder(10, 10, 10, 10));
        textArea = new KTextArea("");
        textArea.setFont(textArea.getFont().deriveFont(13f));
        textArea.setEditable(false);
        container.add(textArea);
        return container;
    }

    /**
     * Replaces the default footer with three buttons in this order: cancel, set only, set and
     * restart.
     */
    @Override
    protected List<JButton> getFootButtons() {

        List<JButton> buttons = new ArrayList<>();
        KButton cancelButton = new KButton(KConsoleResourceBundleUtils.getI18nStr(
                "COMMON.TEXT.CANCEL_MODIFY"), KButtonType.DEFAULT);
        // Cancel only closes the dialog; no callback runs.
        cancelButton.onClick(e -> closeDialog());

        KButton setButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MODIFY_NOT_RELOAD"), KButtonType.PRIMARY);
        setButton.onClick((e) -> {
            // The dialog is closed before the callback runs, so the callback starts with the
            // dialog already dismissed.
            closeDialog();
            if (onOnlySet != null) {
                onOnlySet.accept(e);
            }
        });

        KButton setAndRestartButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MODIFY_AND_RELOAD"),
                KButtonType.PRIMARY);
        setAndRestartButton.onClick((e) -> {
            closeDialog();
            if (onSetAndRestart != null) {
                onSetAndRestart.accept(e);
            }
        });

        buttons.add(cancelButton);
        buttons.add(setButton);
        buttons.add(setAndRestartButton);

        return buttons;
    }

    /**
     * The message is the params label, the joined names in square brackets, then the confirmation
     * text, e.g. names a and b give label + "[a,b]" + text; the text must be set before openDialog
     * shows it.
     */
    public void open(List<RWClusterParam> params){
        String msg = String.format("%s[%s]%s",
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PARAMS"),
                getParamNames(params),
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.MODIFY_RESTART_CONFIRM"));
        textArea.setText(msg);
        openDialog();
    }
}
