/*
 * Builds a form input that puts a free-text field and a drop-down list side by side in one panel
 * and presents them as a single value. The constructor stores the options and seeds a shared value
 * pair from the two default values, then builds both child inputs with SpringLayout. The options
 * decide which side the list goes on, its width and the gap. Listeners registered through
 * onChangeValue refresh the shared pair from both children before handing it on.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KFormItemInput;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 带下拉列表的 TextField
 **/
public class KFormItemTextFieldComboBox extends JPanel implements KFormItemInput {

    /**
     * The child inputs are built in initUI, so every method that uses them requires the
     * constructor to have finished.
     */
    private KFormItemInput textField;

    private KFormItemComboBox comboBox;

    /**
     * One pair object is created once and reused; change listeners overwrite its fields in place.
     */
    private KFormItemTextFieldComboBoxValue value;

    private KFormItemTextFieldComboBoxOptions options;

    public KFormItemTextFieldComboBox(KFormItemTextFieldComboBoxOptions options) {
        // 无边框
        setBorder(BorderFactory.createEmptyBorder());

        // Options must be stored before initUI runs, because initUI reads widths, position and
        // child options from them.
        this.options = options;
        this.value = new KFormItemTextFieldComboBoxValue(options.getTextFieldOptions().getDefaultValue(),
                options.getComboBoxOptions().getDefaultValue());
        initUI();
    }

    /**
     * Builds the list items from the varargs and then sets the default list selection, so an empty
     * items array gives a list with no choices.
     */
    public KFormItemTextFieldComboBox(String textDefaultValue, String comboBoxDefaultValue,  KComboBoxOption ...items) {
        this(new KFormItemTextFieldComboBoxOptions(textDefaultValue, items)
                .buildComboDefaultValue(comboBoxDefaultValue));
    }

    /**
     * Passes straight to the list input, which receives the new items and the new default
     * selection.
     */
    public void setOptions(String defaultValue, List<KComboBoxOption> options) {
        this.comboBox.setOptions(defaultValue, options);
    }

    public void setOptions(String defaultValue, KComboBoxOption... options) {
        this.comboBox.setOptions(defaultValue, Arrays.asList(options));
    }

    private void initUI() {
        setLayout(new SpringLayout());
        setOpaque(false);

        this.textField = new KFormItemTextField(options.getTextFieldOptions());
        this.comboBox = new KFormItemComboBox(options.getComboBoxOptions());

        JComponent textFiled = textField.getComponent();
        JComponent comboBox = this.comboBox.getComponent();

        // The preferred height of zero does not matter, because the list's top and bottom are tied
        // to the panel below; only the width of 60 by default is used.
        comboBox.setPreferredSize(new Dimension(options.getComboBoxWidth(), 0));

        add(textFiled);
        add(comboBox);

        // Only BEFORE selects the leading layout; any other position value, including AFTER, puts
        // the list after the text field.
        if (KFormItemTextFieldComboBoxOptions.COMBO_BOX_POSITION_BEFORE == options.getComboBoxPosition()) {
            layoutComboBoxBefore(textFiled, comboBox);
        } else {
            layoutComboBoxAfter(textFiled, comboBox);
        }
    }

    /**
     * The list is pinned to the left and the text field stretches to the right edge. For example,
     * with a width of 60 and a gap of 5, the text field's left edge sits at x = 65.
     */
    private void layoutComboBoxBefore(JComponent textFiled, JComponent comboBox) {
        SpringLayout sl = (SpringLayout) getLayout();

        // layout comboBox
        sl.putConstraint(SpringLayout.WEST, comboBox,
                0,
                SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, comboBox,
                0,
                SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, comboBox,
                0,
                SpringLayout.SOUTH, this);

        // layout textFiled
        sl.putConstraint(SpringLayout.EAST, textFiled,
                0,
                SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, textFiled,
                0,
                SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, textFiled,
                0,
                SpringLayout.SOUTH, this);
        sl.putConstraint(SpringLayout.WEST, textFiled,
                options.getComponentsMargin(),
                SpringLayout.EAST, comboBox);
    }

    /**
     * The mirror case: the list is pinned to the right and the text field's right edge stops one
     * gap short of the list, so it is 5 pixels left of it by default.
     */
    private void layoutComboBoxAfter(JComponent textFiled, JComponent comboBox) {
        SpringLayout sl = (SpringLayout) getLayout();

        // layout comboBox
        sl.putConstraint(SpringLayout.EAST, comboBox,
                0,
                SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, comboBox,
                0,
                SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, comboBox,
                0,
                SpringLayout.SOUTH, this);

        // layout textFiled
        sl.putConstraint(SpringLayout.WEST, textFiled,
                0,
                SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, textFiled,
                0,
                SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, textFiled,
                0,
                SpringLayout.SOUTH, this);
        // The offset is negative because the edge is measured leftward from the list's west edge.
        sl.putConstraint(SpringLayout.EAST, textFiled,
                -options.getComponentsMargin(),
                SpringLayout.WEST, comboBox);
    }

    @Override
    public Object getValue() {
        value.setTextFiledValue((String) textField.getValue());
        value.setComboBoxValue((String) comboBox.getValue());
        return this.value;
    }

    @Override
    public void setValue(Object value) {
        // Throws ClassCastException unless a KFormItemTextFieldComboBoxValue is passed, and
        // NullPointerException when null is passed.
        KFormItemTextFieldComboBoxValue textComboValue = (KFormItemTextFieldComboBoxValue) value;
        this.textField.setValue(textComboValue.getTextFiledValue());
        this.comboBox.setValue(textComboValue.getComboBoxValue());
    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        // Each child listener reads the other child's current value, so the consumer always sees
        // both halves. The text side casts to String, while the list side receives an option
        // object and keeps only its id.
        textField.onChangeValue(v -> {
            value.setTextFiledValue((String) v);
            value.setComboBoxValue((String) comboBox.getValue());
            consumer.accept(value);
        });
        comboBox.onChangeValue(v -> {
            value.setTextFiledValue((String) textField.getValue());
            value.setComboBoxValue(((KComboBoxOption) v).getId());
            consumer.accept(value);
        });
    }

    @Override
    public void setInputEnable(boolean enable) {
        textField.setInputEnable(enable);
        comboBox.setInputEnable(enable);
    }

    @Override
    public void focusInput() {
        // Only the text field takes focus; the list never does.
        textField.focusInput();
    }

    @Override
    public void setErrorStyle(boolean isError) {
        // Only the text field gets the red or grey border, so the list looks the same in both
        // states.
        Border border = isError ? new LineBorder(Color.red, 1) : new LineBorder(Color.LIGHT_GRAY, 1);
        textField.getComponent().setBorder(border);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on the text half alone and uses isBlank, so whitespace-only text
        // counts as empty whatever the list shows.
        String value = (String) textField.getValue();
        return StringUtils.isBlank(value);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
