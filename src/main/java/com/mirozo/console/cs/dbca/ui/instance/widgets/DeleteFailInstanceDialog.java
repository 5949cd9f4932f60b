/*
 * Shows a confirmation dialog that lists instances whose creation failed, each as a bordered box
 * with its data and log directories, plus a checkbox, ticked by default, for deleting them
 * automatically. open fills the list and shows the dialog; it requires initContentComponent to
 * have already built the panel it fills. On confirm with the box ticked, the confirm button
 * switches to a disabled deleting state and each instance is cleared through InstanceManager
 * before the dialog and the current main frame are hidden. With the box unticked, both are hidden
 * straight away.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.FailInstance;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.input.KFormItemText;
import com.mirozo.swing.form.input.KFormItemTextOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class DeleteFailInstanceDialog extends KDialog {
    /**
     * Used as the form item keys for the two directory rows of each box.
     */
    private static final String KEY_DATA_DIR = "INSTANCE.TEXT.DATA_DIR";
    private static final String KEY_LOG_DIR = "INSTANCE.TEXT.LOG_DIR";
    private JPanel contentPanel;
    private KCheckbox deleteCheckbox;
    /**
     * Set by open and read when confirm clears the instances.
     */
    private List<FailInstance> failInstances;


    public DeleteFailInstanceDialog() {
        // Owned by the current main frame; its title and 600×400 size come from
        // createDialogOptions.
        super(KConsoleGUI.getCurrentFrame(), createDialogOptions());
    }


    private static KDialogOptions createDialogOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EXIT_CONFIRM"));
        options.setDialogWidth(600);
        options.setDialogHeight(400);
        return options;
    }


    @Override
    protected void onConfirm(Object e) {
        if (deleteCheckbox.isSelected()) {
            // Given a fixed 80×25 size before the text changes to the deleting label.
            confirmButton.setPreferredSize(new Dimension(80, 25));
            confirmButton.setText(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETING"));
            confirmButton.setEnabled(false);
            // The clearing loop is queued behind the current event, after the button changes
            // above, and still runs on the Swing event thread: one clearCreateFailInstance call
            // per instance in list order, then exit.
            SwingUtilities.invokeLater(() -> {
                InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
                for (FailInstance failInstance : failInstances) {
                    instanceManager.clearCreateFailInstance(failInstance.getDataDir(), failInstance.getLogDir());
                }
                this.exit();
            });
        } else {
            // When unticked, nothing is deleted and the dialog closes at once.
            this.exit();
        }

    }


    /**
     * Hides the application's current frame as well as this dialog, so either confirm branch
     * leaves neither window visible; the null check covers a missing frame.
     */
    private void exit() {
        if (KConsoleGUI.getCurrentFrame() != null) {
            KConsoleGUI.getCurrentFrame().setVisible(false);
        }
        setVisible(false);
    }


    private JPanel createFailInfoPanel(FailInstance failInstance) {
        JPanel failPanel = new JPanel(new BorderLayout());
        failPanel.setOpaque(false);
        failPanel.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
        // Unbounded width but at most 100 pixels high, so the vertical BoxLayout stretches each
        // box sideways without making it taller.
        failPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
        KForm form = new KForm();
        form.item(KEY_DATA_DIR, new KFormItemText(new KFormItemTextOptions().buildValue(failInstance.getDataDir()).buildShowBorder(true)), new KFormItemOption().setItemHeight(30));
        form.item(KEY_LOG_DIR, new KFormItemText(new KFormItemTextOptions().buildValue(failInstance.getLogDir()).buildShowBorder(true)), new KFormItemOption().setItemHeight(30));

        failPanel.add(form);
        return failPanel;
    }


    @Override
    protected Component initContentComponent() {
        JPanel container = new JPanel(new SpringLayout());
        int padding = 10;
        container.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        container.setOpaque(false);

        JPanel topPanel = new JPanel();
        topPanel.setOpaque(false);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        JLabel label = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTO_DELETE_TIP"));
        deleteCheckbox = new KCheckbox(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTO_DELETE"));
        // Deletion is the default choice.
        deleteCheckbox.setSelected(true);
        topPanel.add(label);
        topPanel.add(Box.createVerticalStrut(10));
        topPanel.add(deleteCheckbox);
        // Fixed 50-pixel height for the tip, the gap and the checkbox; the scroll pane starts 8
        // pixels below.
        topPanel.setPreferredSize(new Dimension(0, 50));


        contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        // Vertical stack of failure boxes, filled by open.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        KScrollPane scrollPane = new KScrollPane(contentPanel);

        container.add(topPanel);
        container.add(scrollPane);
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, topPanel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, topPanel, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, topPanel, 0, SpringLayout.NORTH, container);

        sl.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, container);
        sl.putConstraint(SpringLayout.NORTH, scrollPane, 8, SpringLayout.SOUTH, topPanel);
        sl.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.SOUTH, container);

        return container;
    }


    public void open(List<FailInstance> failInstances) {
        // Replaces any earlier list and rebuilds the boxes, each followed by a 10-pixel gap,
        // before showing the dialog.
        this.failInstances = failInstances;
        contentPanel.removeAll();
        for (FailInstance failInstance : failInstances) {
            JPanel failPanel = this.createFailInfoPanel(failInstance);
            contentPanel.add(failPanel);
            contentPanel.add(Box.createVerticalStrut(10));
        }
        this.openDialog();
    }
}
