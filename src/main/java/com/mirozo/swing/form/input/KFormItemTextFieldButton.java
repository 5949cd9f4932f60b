/*
 * Puts a KFormItemTextField and an optional KButton side by side in a SpringLayout panel and
 * exposes them as one form input. Value, change, focus, error and emptiness calls go to the inner
 * text field. A button click runs the callback stored in the options, read at click time, so a
 * callback set after construction still works. At most one mouse listener is ever attached:
 * clickListener records it, and the add and remove helpers use that field so enable toggling can
 * attach and detach it without duplicates.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.button.KButton;
import com.mirozo.swing.form.KFormItemInput;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class KFormItemTextFieldButton implements KFormItemInput {

    private JPanel wrapperPanel;
    protected JButton button;
    protected KFormItemTextField textField;
    private final KFormItemTextFieldButtonOptions options;
    // 当前注册在按钮上的点击监听，未注册时为 null
    private MouseListener clickListener;

    public KFormItemTextFieldButton(KFormItemTextFieldButtonOptions options) {
        this.options = options;
        // The same options object configures the inner field, so default value, filters, size and
        // enable flag come from it.
        this.textField = new KFormItemTextField(options);
        initUI();
    }

    public KFormItemTextFieldButton(String defaultValue, String buttonText, Consumer<KFormItemTextFieldButton> clickCallback) {
        this(new KFormItemTextFieldButtonOptions().buildDefaultValue(defaultValue).buildButtonText(buttonText).buildClickCallback(clickCallback));
    }

    public KFormItemTextFieldButton(String defaultValue, String buttonText) {
        this(new KFormItemTextFieldButtonOptions().buildDefaultValue(defaultValue).buildButtonText(buttonText));
    }

    public void setClickCallback(Consumer<KFormItemTextFieldButton> clickCallback) {
        // Only updates the options. The listener already attached reads this callback at click
        // time, but if no listener is attached because the button is disabled, nothing runs until
        // setInputEnable(true).
        this.options.setClickCallback(clickCallback);
    }

    private void initUI() {
        this.wrapperPanel = new JPanel(new SpringLayout());
        this.wrapperPanel.setOpaque(false);
        // 文本框组件
        JComponent textFieldComp = this.textField.getComponent();
        wrapperPanel.add(textFieldComp);
        // 按钮组件
        if (this.options.isShowButton()) {
            this.button = new KButton(this.options.getButtonText());
            // With buttonCanEnable set, the button follows the enable flag and gets a listener
            // only when enabled.
            if (this.options.buttonCanEnable) {
                this.button.setEnabled(this.options.isEnable());
                if (this.options.isEnable()) {
                    addButtonClickListener();
                }
            } else {
                // Without buttonCanEnable, the button is always enabled and clickable, even when
                // the text field is disabled.
                this.button.setEnabled(true);
                addButtonClickListener();
            }
            wrapperPanel.add(this.button);
        }
        // 组件布局
        SpringLayout sl = (SpringLayout) wrapperPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, textFieldComp, 0, SpringLayout.WEST, wrapperPanel);
        sl.putConstraint(SpringLayout.NORTH, textFieldComp, 0, SpringLayout.NORTH, wrapperPanel);
        sl.putConstraint(SpringLayout.SOUTH, textFieldComp, 0, SpringLayout.SOUTH, wrapperPanel);
        if (this.options.isShowButton()) {
            // The field's east edge sits 10 px left of the button's west edge, so the field takes
            // all the width the button and gap leave free.
            sl.putConstraint(SpringLayout.EAST, textFieldComp, -10, SpringLayout.WEST, this.button);
            sl.putConstraint(SpringLayout.NORTH, this.button, 0, SpringLayout.NORTH, wrapperPanel);
            sl.putConstraint(SpringLayout.EAST, this.button, 0, SpringLayout.EAST, wrapperPanel);
            sl.putConstraint(SpringLayout.SOUTH, this.button, 0, SpringLayout.SOUTH, wrapperPanel);
        } else {
            // Without a button, the field stretches to the panel's east edge.
            sl.putConstraint(SpringLayout.EAST, textFieldComp, 0, SpringLayout.EAST, wrapperPanel);
        }
    }

    /**
     * Requires showButton. Otherwise button is null and this throws NullPointerException.
     */
    public void loadingButton(boolean loading) {
        if (loading) {
            this.button.setText("处理中...");
            this.button.setEnabled(false);
        } else {
            this.button.setText(this.options.getButtonText());
            // Re-enables the button unconditionally, even if setInputEnable(false) had disabled it
            // before loading began.
            this.button.setEnabled(true);
        }
    }

    @Override
    public Object getValue() {
        return this.textField.getValue();
    }

    @Override
    public void setValue(Object value) {
        this.textField.setValue(value);
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        this.textField.onChangeValue(consumer);
    }

    @Override
    public void setInputEnable(boolean enable) {
        this.textField.setInputEnable(enable);
        // When buttonCanEnable is false, or no button is shown, the button is left as it is.
        if (this.options.buttonCanEnable && this.options.isShowButton()) {
            this.button.setEnabled(enable);
            if (enable) {
                addButtonClickListener();
            } else {
                removeButtonClickListener();
            }
        }
    }

    @Override
    public void focusInput() {
        this.textField.focusInput();
    }

    @Override
    public void setErrorStyle(boolean isError) {
        this.textField.setErrorStyle(isError);
    }

    @Override
    public boolean isEmpty() {
        return this.textField.isEmpty();
    }

    @Override
    public JComponent getComponent() {
        return this.wrapperPanel;
    }

    public JButton getButton() {
        return this.button;
    }

    private void addButtonClickListener() {
        // The guard stops a second listener from being attached, so repeated enabling never runs
        // the callback twice for one click.
        if (this.clickListener != null) {
            return;
        }
        // Captures the outer instance so the anonymous listener can pass it to the callback.
        KFormItemTextFieldButton textFieldAndButton = this;
        this.clickListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // With no callback set, or while the button is disabled, a click does nothing.
                if (button.isEnabled() && options.getClickCallback() != null) {
                    options.getClickCallback().accept(textFieldAndButton);
                }
            }
        };
        this.button.addMouseListener(this.clickListener);
    }

    private void removeButtonClickListener() {
        if (this.clickListener != null) {
            this.button.removeMouseListener(this.clickListener);
            // Resetting to null lets a later addButtonClickListener attach a listener again.
            this.clickListener = null;
        }
    }

}
