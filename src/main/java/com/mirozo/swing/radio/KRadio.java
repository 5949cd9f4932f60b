/*
 * Builds a group of mutually exclusive image radio buttons from a KRadioOptions. The options give
 * the items, the default value, the direction and the spacing. Each button keeps its KRadioItem as
 * its user object. Selection is read, set and observed by matching KRadioItem values against that
 * object.
 */
package com.mirozo.swing.radio;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class KRadio extends JPanel {
    private final KRadioOptions options;
    private ButtonGroup buttonGroup;
    private List<KRadioButton> radioButtons = new ArrayList<>();

    /**
     * The options are read once in init. Changing them later does not rebuild the buttons.
     */
    public KRadio(KRadioOptions options) {
        this.options = options;

        init();
    }

    /**
     * No default value is given, so the options keep the empty string. A button starts selected
     * only if its item value equals that string.
     */
    public KRadio(KRadioItem... radioItems) {
        this(new KRadioOptions().buildItems(radioItems));
    }

    public KRadio(String value, KRadioItem... radioItems) {
        this(new KRadioOptions().buildDefaultValue(value).buildItems(radioItems));
    }

    private void init() {
        buttonGroup = new ButtonGroup();

        // The direction picks the BoxLayout axis. Anything other than HORIZONTAL, null included,
        // lays the buttons out vertically.
        if (KRadioOptions.RadioDirection.HORIZONTAL.equals(options.getRadioDirection())) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        } else {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }

        setOpaque(false);

        for (KRadioItem option : options.getItems()) {
            // Every item whose value equals the default is marked selected. The ButtonGroup then
            // leaves at most one selected, and if no value matches, nothing starts selected.
            boolean isSelected = option.getValue().equals(options.getDefaultValue());
            KRadioButton radioButton = new KRadioButton(option.getName(), isSelected);
            radioButton.setOpaque(false);
            radioButton.setUserObject(option);
            buttonGroup.add(radioButton);
            add(radioButton);

            // A strut follows every button, including the last one. This leaves a trailing gap of
            // optionMargin pixels.
            if (KRadioOptions.RadioDirection.HORIZONTAL.equals(options.getRadioDirection())) {
                Component strut = Box.createHorizontalStrut(options.getOptionMargin());
                add(strut);
            } else {
                Component strut = Box.createVerticalStrut(options.getOptionMargin());
                add(strut);
            }

            radioButtons.add(radioButton);
        }
    }

    /**
     * Returns the first selected button's item, or null when nothing is selected.
     */
    public KRadioItem getSelectedItem() {
        KRadioButton radioButton = radioButtons.stream()
                .filter(AbstractButton::isSelected)
                .findFirst()
                .orElse(null);

        return radioButton != null ? (KRadioItem) radioButton.getUserObject() : null;
    }

    /**
     * Selects the button whose item value equals value and deselects all the others. A null or
     * unknown value clears every button.
     */
    public void setValue(String value) {
        buttonGroup.clearSelection();
        for (KRadioButton radioButton : radioButtons) {
            KRadioItem item = (KRadioItem) radioButton.getUserObject();
            boolean isSelected = item != null && item.getValue().equals(value);

            radioButton.setSelected(isSelected);
        }
    }

    /**
     * Each call adds a new listener to every button, so calling it twice runs both consumers. The
     * consumer gets only selection events, not deselections.
     */
    public void onChangeValue(Consumer<KRadioItem> consumer) {
        for (KRadioButton radioButton : radioButtons) {
            radioButton.addActionListener((e) -> {
                if (((AbstractButton) e.getSource()).isSelected()) {
                    KRadioItem item = (KRadioItem) radioButton.getUserObject();
                    consumer.accept(item);
                }
            });
        }
    }

    public void setEnable(boolean enable) {
        for (KRadioButton radioButton : radioButtons) {
            radioButton.setEnabled(enable);
        }
    }
}
