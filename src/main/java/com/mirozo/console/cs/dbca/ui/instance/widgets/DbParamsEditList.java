/*
 * Builds a scrollable two-column editor for database configuration items: a fixed header with name
 * and value titles over a form with one row per ConfItem. setParams stores the items and picks an
 * input for each by its input type: a combo box, a text field paired with a combo box, a plain or
 * range-labelled text field, or a text area for shared_preload_libraries. Each input writes user
 * changes back into its stored item and then notifies onEdit, and getChangeRecords later returns
 * the stored items whose isChanged is set. archive_command is kept disabled and blank while
 * archive_mode is off, both when the form is built and on later changes.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.utils.MethodUtils;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.KUIWidgets;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.form.input.KFormItemTextArea;
import com.mirozo.swing.form.input.KFormItemTextField;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBox;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxOptions;
import com.mirozo.swing.form.input.KFormItemTextFieldComboBoxValue;
import com.mirozo.swing.form.input.KFormItemTextFieldLabel;
import com.mirozo.swing.form.input.KFormItemTextFieldLabelOptions;
import com.mirozo.swing.textfield.KTextFieldFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public class DbParamsEditList extends JPanel {


    /**
     * Holds either the form or the empty-data placeholder; setParams clears and refills it on
     * every call.
     */
    private final JPanel contentPanel;
    /**
     * The items the inputs write into; getChangeRecords reads this list, not the list passed to
     * setParams.
     */
    private List<ConfItem> records = new ArrayList<>();
    /**
     * Optional listener told of each edit with the item just changed; only the one-argument
     * constructor sets it.
     */
    private Consumer<ConfItem> onEdit;
    /**
     * Shared by the form labels and the header's name column, so the two header titles line up
     * with the form's label and value columns.
     */
    private final int FORM_LABEL_WIDTH = 250;

    public DbParamsEditList() {
        setLayout(new SpringLayout());
        setOpaque(false);
        // A light grey one-pixel frame with 10 pixels of empty space at the bottom.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 0, 10, 0)));

        JComponent headPanel = createHeadPanel();
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setOpaque(false);
        KScrollPane scrollPane = new KScrollPane(contentPanel);

        add(headPanel);
        add(scrollPane);
        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.WEST, headPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, headPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, headPanel, 0, SpringLayout.NORTH, this);

        sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, this);
        // The scroll pane starts 5 pixels below the header and reaches the bottom, so only the
        // form scrolls while the header stays in place.
        sl.putConstraint(SpringLayout.NORTH, scrollPane, 5, SpringLayout.SOUTH, headPanel);
        sl.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.SOUTH, this);

    }

    public DbParamsEditList(Consumer<ConfItem> onEdit) {
        this();
        this.onEdit = onEdit;
    }


    public synchronized void setParams(List<ConfItem> records) {
        // The inputs are built from this stored list, so their change handlers update the same
        // entries that getChangeRecords filters.
        this.records = MethodUtils.deepCopy(records, ConfItem.class);
        contentPanel.removeAll();
        // The emptiness test uses the argument; an empty list shows the empty-data widget instead
        // of a form.
        if (!records.isEmpty()) {
            KForm form = new KForm(10, 0, 10, 0);
            form.setLabelWidth(FORM_LABEL_WIDTH);
            form.setRowMargin(0);

            for (ConfItem record : this.records) {
                // shared_preload_libraries, matched ignoring case, gets a multi-line text area 130
                // pixels high instead of the input chosen by type.
                if(StringUtils.equalsIgnoreCase(record.getName(), "shared_preload_libraries")) {
                    form.item(record.getName(), record.getName(), toTextAreaFiled(record), new KFormItemOption().setItemHeight(130));
                }else {
                    KFormItemInput itemInput = valueEditRender(record);
                    KFormItemOption itemOption = new KFormItemOption();
                    // Text fields with a range label get a 45-pixel row; other inputs keep the
                    // form's default height.
                    if(itemInput instanceof KFormItemTextFieldLabel){
                        itemOption.setItemHeight(45);
                    }
                    form.item(record.getName(), record.getName(), itemInput, itemOption);
                }
            }


            // Initial sync; the cast requires any archive_mode item to have been built as a combo
            // box, that is, with input type select, and the null check covers lists without
            // archive_mode.
            KFormItemComboBox archive_modeBox = (KFormItemComboBox) form.getItemInput("archive_mode");
            if(null != archive_modeBox) {
                String archive_modeVal = (String) archive_modeBox.getValue();
                // With archive_mode off, archive_command is disabled and its value blanked; any
                // other value, including the empty first option, enables it.
                if (archive_modeVal.equals("off")) {
                    form.setItemInputEnable("archive_command",false);
                    form.setItemInputValue("archive_command","");
                } else {
                    form.setItemInputEnable("archive_command",true);
                }
            }

            // Applies the same rule to later changes; it is registered after the initial sync
            // above.
            form.onChangedValues(itemValue -> {
                String key = itemValue.getKey();
                if(key.equals("archive_mode")) {
                    KComboBoxOption archive_modeOption = (KComboBoxOption) itemValue.getValue();
                    // Reads the option name here, while toComboBox stores the option id; both are
                    // built from the same string, so they agree.
                    String archive_modeValNow = archive_modeOption.getName();

                    if (archive_modeValNow.equals("off")) {
                        form.setItemInputEnable("archive_command", false);
                        form.setItemInputValue("archive_command","");
                    } else {
                        form.setItemInputEnable("archive_command", true);
                    }
                }
            });



            contentPanel.add(form);
        } else {
            JComponent empty = KUIWidgets.empty(new Dimension(50, 40), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_DATA"));
            contentPanel.add(empty);
        }

        // Needed after removeAll and add so Swing lays out and paints the new children.
        revalidate();
        repaint();

    }


    /**
     * The items the form shows, edits included.
     */
    public List<ConfItem> getRecords() {
        return records;
    }

    /**
     * Items keep the order they had in the list given to setParams.
     */
    public List<ConfItem> getChangeRecords() {
        return records.stream().filter(ConfItem::isChanged).collect(Collectors.toList());
    }


    /**
     * Builds a header cell with its title centred both horizontally and vertically.
     */
    private JPanel createHeaderCol(String title) {
        JPanel colPanel = new JPanel(new SpringLayout());
        colPanel.setOpaque(false);

        JLabel titleLabel = createTitleLabel(title);

        colPanel.add(titleLabel);
        SpringLayout sl = (SpringLayout) colPanel.getLayout();
        sl.putConstraint(SpringLayout.HORIZONTAL_CENTER, titleLabel, 0, SpringLayout.HORIZONTAL_CENTER, colPanel);
        sl.putConstraint(SpringLayout.VERTICAL_CENTER, titleLabel, 0, SpringLayout.VERTICAL_CENTER, colPanel);

        return colPanel;
    }

    private JLabel createTitleLabel(String title) {
        JLabel titleLabel = new JLabel(title);
        // Keeps the font family and style and sets only the size, to 12 points.
        titleLabel.setFont(titleLabel.getFont().deriveFont(12f));
        return titleLabel;
    }


    private JComponent createHeadPanel() {
        JPanel headPanel = new JPanel(new SpringLayout());
        headPanel.setOpaque(false);
        // Fixed height of 30 with a bottom rule; the width comes from the constructor's
        // SpringLayout constraints.
        headPanel.setPreferredSize(new Dimension(0, 30));
        headPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        JPanel namePanel = createHeaderCol(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PARAMS_NAME"));
        // The name column is as wide as the form labels; the value column fills the rest up to the
        // east edge.
        namePanel.setPreferredSize(new Dimension(FORM_LABEL_WIDTH, 0));
        JPanel valuePanel = createHeaderCol(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PARAMS_VALUE"));


        headPanel.add(namePanel);
        headPanel.add(valuePanel);
        SpringLayout sl = (SpringLayout) headPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, namePanel, 0, SpringLayout.WEST, headPanel);
        sl.putConstraint(SpringLayout.NORTH, namePanel, 0, SpringLayout.NORTH, headPanel);
        sl.putConstraint(SpringLayout.SOUTH, namePanel, 0, SpringLayout.SOUTH, headPanel);

        sl.putConstraint(SpringLayout.WEST, valuePanel, 0, SpringLayout.EAST, namePanel);
        sl.putConstraint(SpringLayout.EAST, valuePanel, 0, SpringLayout.EAST, headPanel);
        sl.putConstraint(SpringLayout.NORTH, valuePanel, 0, SpringLayout.NORTH, headPanel);
        sl.putConstraint(SpringLayout.SOUTH, valuePanel, 0, SpringLayout.SOUTH, headPanel);

        return headPanel;
    }


    private KFormItemInput valueEditRender(ConfItem record) {
        KFormItemInput itemInput;
        switch(record.getInputType()){
            case "select":
                itemInput = toComboBox(record);
                break;
            case "composite":
                itemInput = toComposite(record);
                break;
            default:
                itemInput = toTextFiled(record);
        }

        return itemInput;
    }

    /**
     * Current value first, default second: a null or blank value such as "  " with default 128
     * gives "128"; with neither set the result is the empty string.
     */
    private String getDefaultValue(ConfItem record){
        String defaultValue= record.getValue() != null ? record.getValue().toString() : "";
        if(StringUtils.isBlank(defaultValue)){
            defaultValue = record.getDefaultValue() != null ? record.getDefaultValue().toString() :"";
        }
        return defaultValue;
    }

    /**
     * Same fallback for the combo-box part of a composite item: optionValue, then
     * defaultOptionValue, then the empty string.
     */
    private String getOptionValue(ConfItem record){
        String optionValue= record.getOptionValue() != null ? record.getOptionValue() :"";
        if(StringUtils.isBlank(optionValue)){
            optionValue = record.getDefaultOptionValue() != null ? record.getDefaultOptionValue() :"";
        }
        return optionValue;
    }

    /**
     * Returns {min, max} only when both bounds exist and both parse as int; min 0 and max 100 give
     * {0, 100}, while a bound such as "1.5" makes parseInt throw and yields null, so the caller
     * falls back to a plain text field.
     */
    private Integer [] getConfItemRange(ConfItem confItem){
        if(confItem.getMax() != null && confItem.getMin() != null){
            try {
                int min = Integer.parseInt(confItem.getMin().toString());
                int max = Integer.parseInt(confItem.getMax().toString());
                return new Integer[]{min,max};
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    private KFormItemInput toTextFiled(ConfItem record) {
        String defaultValue = getDefaultValue(record);
        KFormItemInput itemInput;
        Integer [] range = getConfItemRange(record);
        if(range != null){
            // The label is the localized range prefix, a full-width colon, then min~max taken from
            // the raw bound strings, for example prefix：0~100; the field also gets the number
            // character filter.
            String label = String.format("%s：%s~%s", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.RANGE"), record.getMin().toString(), record.getMax().toString());
            itemInput = new KFormItemTextFieldLabel(new KFormItemTextFieldLabelOptions().buildDefaultValue(defaultValue).buildLabelText(label).buildCharFilters(Collections.singletonList(KTextFieldFilter.numberFilter())));
        }else{
            itemInput = new KFormItemTextField(defaultValue);
        }
        // Every change writes the text into the stored item before onEdit is called, so the
        // listener sees the updated value.
        itemInput.onChangeValue(text->{
            record.setValue(text);
            if(onEdit != null){
                onEdit.accept(record);
            }
        });
        return itemInput;
    }

    private KFormItemInput toTextAreaFiled(ConfItem record) {
        String defaultValue = getDefaultValue(record);
        KFormItemTextArea textField = new KFormItemTextArea(defaultValue);
        textField.onChangeValue(text->{
            record.setValue(text);
            if(onEdit != null){
                onEdit.accept(record);
            }
        });
        return textField;
    }

    private KFormItemInput toComboBox(ConfItem record) {
        String defaultVal = getDefaultValue(record);
        KFormItemComboBox comboBox = new KFormItemComboBox();
        if(record.getOptions() != null){
            List<KComboBoxOption> options = new ArrayList<>();
            // A blank first option lets the user choose no value, which stores the empty string.
            options.add(new KComboBoxOption("", ""));
            for (Object opt : record.getOptions()) {
                String val = opt.toString();
                options.add(new KComboBoxOption(val, val));
            }
            // The current value, or the default when blank, becomes the selected option.
            comboBox.setOptions(defaultVal, options);
        }

        comboBox.onChangeValue(val->{
            KComboBoxOption option = (KComboBoxOption) val;
            // The option id, equal to its display text here, becomes the item's value.
            record.setValue(option.getId());
            if(onEdit != null){
                onEdit.accept(record);
            }
        });

        return comboBox;
    }

    private KFormItemInput toComposite(ConfItem record) {
        String defaultVal = getDefaultValue(record);
        KFormItemTextFieldComboBox textFieldComboBox = new KFormItemTextFieldComboBox(new KFormItemTextFieldComboBoxOptions(defaultVal));
        if(record.getOptions() != null){
            List<KComboBoxOption> options = new ArrayList<>();
            for (Object opt : record.getOptions()) {
                String val = opt.toString();
                options.add(new KComboBoxOption(val, val));
            }

            // When there is no stored or default option value, the first option is selected and
            // also saved as the item's default option value.
            if (!options.isEmpty()) {
                String optionValue = getOptionValue(record);
                if(StringUtils.isBlank(optionValue)){
                    optionValue = options.get(0).getId();
                    record.setDefaultOptionValue(optionValue);
                }
                textFieldComboBox.setOptions(optionValue, options);
            }
        }

        // The text part goes to value and the combo part to optionValue, both before onEdit is
        // told.
        textFieldComboBox.onChangeValue(val->{
            KFormItemTextFieldComboBoxValue option = (KFormItemTextFieldComboBoxValue) val;
            String newValue = option.getTextFiledValue();
            String newOptionValue = option.getComboBoxValue();
            record.setValue(newValue);
            record.setOptionValue(newOptionValue);
            if(onEdit != null){
                onEdit.accept(record);
            }
        });

        return textFieldComboBox;
    }
}
