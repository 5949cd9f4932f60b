/*
 * Draws one check group's header row: an expand icon, the group name with its icon, and an
 * optional link button, laid out left to right. Clicks on the expand icon go to the onExpand
 * callback, which the list panel sets after construction.
 */
package com.mirozo.console.cs.common.check;

import com.mirozo.swing.KExpandIcon;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KLinkButton;

import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class CheckGroupPanel extends JPanel {

    private final CheckGroup checkGroup;

    private final CheckPanelOptions options;

    private Consumer<Boolean> onExpand;

    public CheckGroupPanel(CheckGroup checkGroup, CheckPanelOptions options) {
        this.checkGroup = checkGroup;
        this.options = options;
        init();
    }

    private void init() {
        setLayout(new SpringLayout());
        setOpaque(false);
        setPreferredSize(new Dimension(0, options.getGroupHeight()));

        KExpandIcon expandIcon = new KExpandIcon(new Dimension(15, 15));
        // The callback field is read at click time, so a callback set after init still receives
        // the event. With none set, the click is ignored.
        expandIcon.setOnClick(isExpanded -> {
            if (onExpand != null) {
                onExpand.accept(isExpanded);
            }
        });

        JLabel nameLabel = createNameLabel();

        SpringLayoutUtils.addHorizontalItem(this, expandIcon, 0);
        SpringLayoutUtils.addHorizontalItem(this, nameLabel, 2);

        if (checkGroup.getGroupButton() != null) {
            CheckGroupButton groupButton = checkGroup.getGroupButton();
            // The button appears only if the predicate is non-null and accepts this group.
            // Clicking it hands the same group to the click action.
            if (groupButton.getShowPredicate() != null && groupButton.getShowPredicate().test(checkGroup)) {
                KLinkButton button = new KLinkButton(groupButton.getText(), (e) -> groupButton.getOnClickBtn().accept(checkGroup));
                SpringLayoutUtils.addHorizontalItem(this, button, 2);
            }
        }
    }

    private JLabel createNameLabel() {
        ImageIcon icon = checkGroup.getIcon();

        JLabel nameLabel = new JLabel(checkGroup.getName());
        // A fixed label width places the following button at the same offset in every group row.
        // Height 0 leaves the vertical size to the layout.
        nameLabel.setPreferredSize(new Dimension(options.getGroupLabelWidth(), 0));

        nameLabel.setIcon(icon);

        return nameLabel;
    }

    public void setOnExpand(Consumer<Boolean> onExpand) {
        this.onExpand = onExpand;
    }
}
