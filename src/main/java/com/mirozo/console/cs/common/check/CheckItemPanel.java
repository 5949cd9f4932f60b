/*
 * Draws one check result row: a status icon and item name, the message with an optional detail
 * link, and a fix link at the right edge for items that can be fixed automatically. Spring
 * constraints stretch each part to the full row height. The message fills the space between the
 * name and either the fix link or the right margin. The detail link opens an error dialog, and the
 * fix link calls the options' fix callback with the group and item.
 */
package com.mirozo.console.cs.common.check;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.button.KLinkButton;
import com.mirozo.swing.dialog.ErrorDetailDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public class CheckItemPanel extends JPanel {

    private final CheckGroup checkGroup;

    private final CheckItem checkItem;

    private final CheckPanelOptions options;

    public CheckItemPanel(CheckGroup checkGroup,
                          CheckItem checkItem,
                          CheckPanelOptions options) {
        this.checkGroup = checkGroup;
        this.checkItem = checkItem;
        this.options = options;

        init();
    }

    private void init() {
        setLayout(new SpringLayout());
        setOpaque(false);
        setPreferredSize(new Dimension(0, options.getItemHeight()));

        JLabel nameLabel = createNameLabel();
        JComponent messageComp = createMessage();
        // The fix button is always built, but it is added and constrained only when the item
        // allows automatic fixing.
        JComponent fixButton = createAutoFixButton();

        add(nameLabel);
        add(messageComp);
        if (checkItem.isCanAutoFix()) {
            add(fixButton);
        }

        SpringLayout sl = (SpringLayout) this.getLayout();

        // The name label sits at the left edge and spans the full row height; its width comes from
        // its preferred width.
        sl.putConstraint(SpringLayout.WEST, nameLabel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, nameLabel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, nameLabel, 0, SpringLayout.SOUTH, this);

        sl.putConstraint(SpringLayout.WEST, messageComp, 0, SpringLayout.EAST, nameLabel);
        sl.putConstraint(SpringLayout.NORTH, messageComp, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, messageComp, 0, SpringLayout.SOUTH, this);

        // With a fix button, the message ends 5 pixels before it and the button ends 10 pixels
        // from the right. Otherwise the message itself ends 10 pixels from the right.
        if (checkItem.isCanAutoFix()) {
            sl.putConstraint(SpringLayout.EAST, messageComp, -5, SpringLayout.WEST, fixButton);

            sl.putConstraint(SpringLayout.EAST, fixButton, -10, SpringLayout.EAST, this);
            sl.putConstraint(SpringLayout.NORTH, fixButton, 0, SpringLayout.NORTH, this);
            sl.putConstraint(SpringLayout.SOUTH, fixButton, 0, SpringLayout.SOUTH, this);
        } else {
            sl.putConstraint(SpringLayout.EAST, messageComp, -10, SpringLayout.EAST, this);
        }
    }

    private JLabel createNameLabel() {
        ImageIcon icon = createItemIcon();

        JLabel nameLabel = new JLabel(checkItem.getName());
        nameLabel.setPreferredSize(new Dimension(options.getItemLabelWidth(), 0));

        nameLabel.setIcon(icon);

        return nameLabel;
    }

    private JComponent createMessage() {
        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        wrapper.setOpaque(false);
        JLabel messageLabel = new JLabel(checkItem.getMessage());
        wrapper.add(messageLabel);

        // The detail link, with a 5-pixel gap before it, appears only for non-blank detail text.
        if (StringUtils.isNotBlank(checkItem.getDetail())) {
            KLinkButton detailButton = new KLinkButton(
                    KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.VIEW_DETAIL"),
                    (e) -> {
                        // The dialog's owner is the open sub-window if there is one, otherwise the
                        // main window.
                        new ErrorDetailDialog(KConsoleGUI.getCurrentFrame()).openDialog(checkItem.getDetail());
                    }
            );
            wrapper.add(Box.createHorizontalStrut(5));
            wrapper.add(detailButton);
        }

        return wrapper;
    }

    private JComponent createAutoFixButton() {
        // The label is a hard-coded string rather than a bundle key. A null fix callback makes the
        // click do nothing.
        KLinkButton fixButton = new KLinkButton("自动修复", (e) -> {
            if (this.options.getOnFixItem() != null) {
                options.getOnFixItem().accept(checkGroup, checkItem);
            }
        });

        return fixButton;
    }

    private ImageIcon createItemIcon() {
        int width = options.getItemIconWidth();
        // Each dimension comes from its own icon size setting.
        int height = options.getItemIconHeight();

        ImageIcon icon;
        switch (checkItem.getCheckStatus()) {
            case ERROR:
                icon = Icons.getErrorIcon(width, height);
                break;
            case WARNING:
                icon = Icons.getWarningIcon(width, height);
                break;
            // Any status other than ERROR or WARNING shows the success icon. A null status makes
            // the switch throw.
            default:
                icon = Icons.getSuccessIcon(width, height);
        }
        return icon;
    }
}
