/*
 * A composite input that places a combo box and a button side by side and exposes the combo's
 * value as its own. All value, enable, focus, error-style and emptiness calls go straight to the
 * inner KFormItemComboBox. The button runs the options' click callback with this panel, so the
 * callback can call loadingButton and resetButton around slow work. The options object supplies
 * the default text, items, enable flag and button label, and is kept so the label can be restored
 * later.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.button.KButton;
import com.mirozo.swing.combobox.KComboBox;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KFormItemInput;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class KFormItemComBoxAndButton extends JPanel implements KFormItemInput {

    private KFormItemComboBox comboBox;

    private JButton button;

    private KFormItemComboBoxOptions options;

    /**
     * Builds nothing. initUI must run before any other method, since they all use comboBox or
     * button.
     */
    public KFormItemComBoxAndButton() { }

    public KFormItemComBoxAndButton(KFormItemComboBoxOptions options) {
        this.initUI(options);
    }

    protected void initUI(KFormItemComboBoxOptions options) {
        this.setOpaque(false);
        this.options = options;
        // 布局方式
        this.setLayout(new SpringLayout());
        // 初始化组件
        this.comboBox = new KFormItemComboBox(options);
        // The inner input's component is the KComboBox itself. Its editor is reached as a
        // JTextField to preload the default text, which happens whether or not the box is
        // editable.
        ComboBoxEditor comboBoxEditor = ((KComboBox)comboBox.getComponent()).getEditor();
        JTextField textField = (JTextField) comboBoxEditor.getEditorComponent();
        textField.setText(options.getDefaultValue());
        this.button = new KButton(options.getButtonText());
        // The button follows only the enable flag: with enable true and comboBoxEnable false, the
        // combo is disabled but the button stays clickable.
        this.button.setEnabled(options.isEnable());
        // Kept in a local so the anonymous listener hands the panel, not the adapter, to the
        // callback.
        KFormItemComBoxAndButton comBoxAndButton = this;
        this.button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // While the button is disabled, e.g. during loadingButton(true), a click does nothing.
                if (button.isEnabled() && options.getClickCallback() != null) {
                    options.getClickCallback().accept(comBoxAndButton);
                }
            }
        });
        JComponent comboBox = this.comboBox.getComponent();
        this.add(comboBox);
        this.add(button);
        SpringLayout sl = (SpringLayout)this.getLayout();
        // 下拉框占满左侧、上下, 右侧与按钮隔开10个像素
        sl.putConstraint(SpringLayout.WEST, comboBox, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, comboBox, 0, SpringLayout.NORTH, this);
        // The button has no WEST constraint, so its width comes from its preferred size and the
        // combo takes the rest. In a 300-pixel panel with an 80-pixel button, the button spans 220
        // to 300 and the combo 0 to 210.
        sl.putConstraint(SpringLayout.EAST, comboBox, -10, SpringLayout.WEST, button);
        sl.putConstraint(SpringLayout.SOUTH, comboBox, 0, SpringLayout.SOUTH, this);

        // 按钮靠右, 上下与面板对齐
        sl.putConstraint(SpringLayout.NORTH, button, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.EAST, button, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.SOUTH, button, 0, SpringLayout.SOUTH, this);
    }

    public void setOptions(String defaultValue, KComboBoxOption... options) {
        this.comboBox.setOptions(defaultValue, Arrays.asList(options));
    }

    public void setOptions(String defaultValue, List<KComboBoxOption> options) {
        this.comboBox.setOptions(defaultValue, options);
    }

    /**
     * Passing true shows fixed busy text and disables the button. Passing false restores the
     * configured label and always re-enables the button, as resetButton does.
     */
    public void loadingButton(boolean loading) {
        if (loading) {
            this.button.setText("处理中...");
            this.button.setEnabled(false);
        } else {
            this.button.setText(this.options.getButtonText());
            this.button.setEnabled(true);
        }
    }

    /**
     * Undo this with resetButton or loadingButton(false), which both restore
     * options.getButtonText().
     */
    public void loadingButton(String loadingText) {
        this.button.setText(loadingText);
        this.button.setEnabled(false);
    }

    public void resetButton() {
        this.button.setText(this.options.getButtonText());
        this.button.setEnabled(true);
    }

    @Override
    public Object getValue() {
        return this.comboBox.getValue();
    }

    @Override
    public void setValue(Object value) {
        this.comboBox.setValue(value);
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        this.comboBox.onChangeValue(consumer);
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.comboBox.setInputEnable(enable);
    }

    @Override
    public void focusInput() {
        this.comboBox.focusInput();
    }

    @Override
    public void setErrorStyle(boolean isError) {
        this.comboBox.setErrorStyle(isError);
    }

    @Override
    public boolean isEmpty() {
        return this.comboBox.isEmpty();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
