/*
 * Port text field with a number filter and an optional check button. Clicking the button first
 * runs the optional caller validator, then disables the button, shows a checking label and defers
 * the availability check to a later event-queue turn. checkPortValid reports a blank or occupied
 * port in an error dialog, and a free port produces a success dialog. On failure, focus returns to
 * the input. In every case the button's original text and enabled state are restored afterwards.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.input.KFormItemTextFieldButton;
import com.mirozo.swing.form.input.KFormItemTextFieldButtonOptions;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 端口输入框
 * 包含检测功能
 */
public class KFormItemPortField extends KFormItemTextFieldButton {

    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     * @param validPort validPort
     */
    public KFormItemPortField(String defaultValue, Function<String, Boolean> validPort) {
        this(defaultValue, true, validPort);
    }

    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     * @param showButton showButton
     */
    public KFormItemPortField(String defaultValue, boolean showButton) {
        this(defaultValue, showButton, null);
    }

    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     * @param showButton showButton
     * @param validPort validPort
     */
    public KFormItemPortField(String defaultValue, boolean showButton, Function<String, Boolean> validPort) {
        // The two shorter constructors delegate here. A null validPort means no pre-check, and a
        // false showButton hides the check button.
        super(new KFormItemTextFieldButtonOptions().buildDefaultValue(defaultValue).buildButtonText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECK_PORT")).buildCharFilters(createFilters()).buildShowButton(showButton).buildClickCallback(field -> {
            String port = field.getValue().toString();
            // A validator that returns false aborts before the button is touched, so nothing needs
            // to be restored.
            if (validPort != null && !validPort.apply(port)) {
                return;
            }
            JButton button = field.getButton();
            // The label is saved so it can be put back after the check, whatever it currently
            // reads.
            String oldBtnText = button.getText();
            button.setEnabled(false);
            button.setText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECKING"));
            // Queued on the Swing event thread after the current click handling, so the disabled
            // button and checking label can be painted before the check runs. The field value is
            // read again at that point.
            SwingUtilities.invokeLater(() -> {
                try {
                    if (checkPortValid(field.getValue().toString())) {
                        KDialog.success(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECK_SUCCESS"), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PORT_CAN_USE"));
                    } else {
                        field.focusInput();
                    }
                } finally {
                    button.setEnabled(true);
                    button.setText(oldBtnText);
                }
            });
        }));
    }

    /**
     * Blank input is reported before any parsing is tried. A port that SystemUtils reports as used
     * is also shown as an error, and only a port that passes both tests returns true.
     */
    private static boolean checkPortValid(String port) {
        if (StringUtils.isBlank(port)) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NEED_INPUT_PORT"));
            return false;
        }
        if (SystemUtils.isUsedPort(Integer.parseInt(port))) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.PORT_USED"));
            return false;
        }
        return true;
    }

    /**
     * A list holding only the number filter, passed into the field's options.
     */
    private static List<KTextFieldFilter> createFilters() {
        List<KTextFieldFilter> filters = new ArrayList<>();
        filters.add(KTextFieldFilter.numberFilter());
        return filters;
    }
}
