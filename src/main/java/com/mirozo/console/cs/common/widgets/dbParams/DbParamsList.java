/*
 * Shows database parameters as a name/value list under a fixed header. The constructor stacks a
 * header panel above a scroll pane with SpringLayout. setParams later fills the scroll pane's
 * content panel with a newly built form, one text item per record, whose text comes from
 * valueRender and getDefaultValue. Each call replaces the previous form, so only the latest record
 * list is shown.
 */
package com.mirozo.console.cs.common.widgets.dbParams;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.input.KFormItemText;
import com.mirozo.swing.form.input.KFormItemTextOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public class DbParamsList extends JPanel {
    /**
     * Holds the current form, is the only view of the scroll pane, and is emptied and refilled by
     * every setParams call.
     */
    private final JPanel contentPanel;

    public DbParamsList() {
        super(new SpringLayout());
        this.setOpaque(false);
        this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(0, 0, 10, 0)
        ));

        JComponent headPanel = this.createHeadPanel();
        this.contentPanel = new JPanel(new BorderLayout());
        this.contentPanel.setOpaque(false);
        KScrollPane scrollPane = new KScrollPane(this.contentPanel);
        this.add(headPanel);
        this.add(scrollPane);

        SpringLayout sl = (SpringLayout) this.getLayout();
        sl.putConstraint(SpringLayout.WEST, headPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, headPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, headPanel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, this);
        // The scroll pane starts 5 pixels below the header and is pinned to the left, right and
        // bottom edges, so it takes all remaining height while the header keeps its 30-pixel
        // preferred height.
        sl.putConstraint(SpringLayout.NORTH, scrollPane, 5, SpringLayout.SOUTH, headPanel);
        sl.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.SOUTH, this);
    }

    public void setParams(List<DbParamsRecord> records) {
        // Removing the old form first keeps repeated calls from stacking forms. The revalidate and
        // repaint at the end make Swing lay out and draw the new children.
        this.contentPanel.removeAll();
        KForm form = new KForm(10, 0, 10, 0);
        form.setLabelWidth(280);
        form.setRowMargin(0);

        for (DbParamsRecord record : records) {
            // The shared_preload_libraries entry, matched ignoring case, gets a 120-pixel item
            // height, while every other key uses the form's default height. The key serves as both
            // item id and label.
            if (StringUtils.equalsIgnoreCase(record.getKey(), "shared_preload_libraries")) {
                form.item(record.getKey(), record.getKey(), this.valueRender(record), (new KFormItemOption()).setItemHeight(120));
            } else {
                form.item(record.getKey(), record.getKey(), this.valueRender(record));
            }
        }

        this.contentPanel.add(form);
        this.revalidate();
        this.repaint();
    }

    private KFormItemInput valueRender(DbParamsRecord record) {
        String text = "";
        // Composite inputs append the option value to the base value, so value 128 and option
        // value MB give 128MB. Select and any other input type show the base value alone.
        switch (record.getInputType()) {
            case "composite":
                text = this.getDefaultValue(record) + record.getOptionValue();
                break;
            case "select":
            default:
                text = this.getDefaultValue(record);
        }

        return new KFormItemText((new KFormItemTextOptions()).buildValue(text).buildShowBorder(true).buildWrapStyleWord(true));
    }

    /**
     * Prefers the current value and falls back to the default when the value is null or blank. For
     * value "  " and default 100 the result is "100", and with both null it is the empty string.
     */
    private String getDefaultValue(DbParamsRecord record) {
        String defaultValue = record.getValue() != null ? record.getValue().toString() : "";
        if (StringUtils.isBlank(defaultValue)) {
            defaultValue = record.getDefaultValue() != null ? record.getDefaultValue().toString() : "";
        }

        return defaultValue;
    }

    private JComponent createHeadPanel() {
        JPanel headPanel = new JPanel(new SpringLayout());
        headPanel.setOpaque(false);
        // Only the 30-pixel height matters here, because the outer layout sets the width through
        // its left and right constraints.
        headPanel.setPreferredSize(new Dimension(0, 30));
        headPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(8, 0, 8, 0)
        ));
        JLabel nameLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PARAMS_NAME"));
        nameLabel.setFont(nameLabel.getFont().deriveFont(13.0F));
        JLabel valueLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PARAMS_VALUE"));
        valueLabel.setFont(valueLabel.getFont().deriveFont(13.0F));
        headPanel.add(nameLabel);
        headPanel.add(valueLabel);
        SpringLayout sl = (SpringLayout) headPanel.getLayout();
        // The name label sits 50 pixels in from the left, and the value label's right edge sits
        // 150 pixels in from the right. Both stretch to the header's full height.
        sl.putConstraint(SpringLayout.WEST, nameLabel, 50, SpringLayout.WEST, headPanel);
        sl.putConstraint(SpringLayout.NORTH, nameLabel, 0, SpringLayout.NORTH, headPanel);
        sl.putConstraint(SpringLayout.SOUTH, nameLabel, 0, SpringLayout.SOUTH, headPanel);
        sl.putConstraint(SpringLayout.EAST, valueLabel, -150, SpringLayout.EAST, headPanel);
        sl.putConstraint(SpringLayout.NORTH, valueLabel, 0, SpringLayout.NORTH, headPanel);
        sl.putConstraint(SpringLayout.SOUTH, valueLabel, 0, SpringLayout.SOUTH, headPanel);
        return headPanel;
    }
}
