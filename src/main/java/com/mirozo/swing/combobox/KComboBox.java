/*
 * A white combo box with a light-gray border whose items are KComboBoxOption values held in its
 * own DefaultComboBoxModel and painted by KComboBoxUI. setOptions replaces the whole list and
 * selects the option that matches a default id. The query methods read back from the same model,
 * and onChange forwards the current selection on every action event.
 */
package com.mirozo.swing.combobox;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

public class KComboBox extends JComboBox {
    protected DefaultComboBoxModel<KComboBoxOption> model = new DefaultComboBoxModel<>();

    public KComboBox() {
        this.setModel(model);
        this.setUI(new KComboBoxUI());
        this.setBackground(Color.WHITE);
        this.setBorder(new LineBorder(Color.LIGHT_GRAY));
    }

    /**
     * Clears the model first, so only the options from the latest call remain. Each option's
     * selected flag is reset, and the option whose id equals defaultValue becomes the model
     * selection. If nothing matches, the model keeps the first element, which it selects
     * automatically when that element is added to an empty selection.
     */
    public void setOptions(String defaultValue, List<KComboBoxOption> options) {
        model.removeAllElements();
        for (KComboBoxOption option : options) {
            boolean isSelected = option.getId().equals(defaultValue);
            option.setSelected(isSelected);
            model.addElement(option);

            if(isSelected) {
                model.setSelectedItem(option);
            }
        }
    }

    public void setOptions(String defaultValue, KComboBoxOption... options) {
        setOptions(defaultValue,  Arrays.asList(options));
    }

    public List<KComboBoxOption> getAllOptions() {
        List<KComboBoxOption> comboBoxOptions = new ArrayList<>();
        for(int i=0;i<model.getSize();i++) {
            comboBoxOptions.add(model.getElementAt(i));
        }
        return comboBoxOptions;
    }

    /**
     * Searches a fresh copy of the list in order and returns the first option whose id equals key,
     * or null when none matches.
     */
    public KComboBoxOption getOptionByKey(String key) {
        return getAllOptions().stream().filter(option -> option.getId().equals(key)).findFirst().orElse(null);
    }

    public KComboBoxOption getSelectedOption() {
        Object selectedObj = model.getSelectedItem();
        if(selectedObj != null) {
            // An editable combo box can hold typed String text as its selection. That text is
            // wrapped as a new option using the text for both constructor arguments; any other
            // selection is cast to KComboBoxOption.
            if(selectedObj instanceof String) {
                String value = (String)selectedObj;
                return new KComboBoxOption(value, value);
            } else {
                return (KComboBoxOption) selectedObj;
            }
        }
        return null;
    }

    public void onChange(Consumer<KComboBoxOption> consumer) {
        this.addActionListener(e -> {
            consumer.accept(getSelectedOption());
        });
    }

}
