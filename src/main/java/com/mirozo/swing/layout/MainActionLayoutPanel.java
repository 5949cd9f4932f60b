/*
 * Extends the main layout with a footer bar of action buttons that follows page navigation. initUI
 * is called from the base constructor. It builds the same left menu column, but wraps the right
 * content panel with a FooterPanel underneath. Every index navigation then rebuilds the footer
 * from the active page's actions. Each footer button is wired to call its action's callback with
 * this panel as router. Going back from the first page hands control to an optional onBack
 * callback.
 */
package com.mirozo.swing.layout;

import com.mirozo.swing.button.KButton;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.layout.foot.FooterPanel;
import com.mirozo.swing.layout.menu.ActionMenusPanel;
import com.mirozo.swing.layout.menu.MenusPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;


public class MainActionLayoutPanel extends MainLayoutPanel implements IActionRouter {
    /**
     * Assigned inside initUI, which the base constructor calls before this class's field
     * initializers run, so giving this field an initializer would overwrite the panel afterwards.
     */
    private FooterPanel footerPanel;
    /**
     * Called by pre() only when already on the first page; may stay null, in which case going back
     * from there does nothing.
     */
    private Consumer<Integer> onBack;

    public MainActionLayoutPanel(Container parent, String title) {
        super(parent, title);
    }

    public MainActionLayoutPanel(Container parent, MainLayoutPanelOptions options) {
        super(parent, options);
    }

    /**
     * Unlike the base class, no navigation callback is handed to the menu panel here.
     */
    protected MenusPanel createMenusPanel() {
        return new ActionMenusPanel();
    }

    @Override
    protected void initUI() {
        setLayout(new SpringLayout());
        setOpaque(false);

        JPanel leftPanel = super.createLeftPanel();
        JPanel wrapperPanel = createWrapperPanel();

        add(leftPanel);
        add(wrapperPanel);

        SpringLayout sl = (SpringLayout) getLayout();

        // Ten-pixel margin on the outer left and right edges, the same as the base layout.
        int lrGap = 10;
        sl.putConstraint(SpringLayout.WEST, leftPanel, lrGap, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, leftPanel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, leftPanel, 0, SpringLayout.SOUTH, this);

        sl.putConstraint(SpringLayout.WEST, wrapperPanel, 0, SpringLayout.EAST, leftPanel);
        sl.putConstraint(SpringLayout.NORTH, wrapperPanel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.EAST, wrapperPanel, -lrGap, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.SOUTH, wrapperPanel, 0, SpringLayout.SOUTH, this);
    }


    @Override
    public void pre() {
        if (activePageIndex > 0) {
            nav(--activePageIndex);
        } else {
            // With no earlier page, control passes to onBack with the current index, which is
            // always 0 in this branch.
            if (onBack != null) {
                onBack.accept(activePageIndex);
            }
        }
    }

    public void setOnBack(Consumer<Integer> onBack) {
        this.onBack = onBack;
    }

    private JPanel createWrapperPanel() {
        JPanel wrapperPanel = new JPanel(new SpringLayout());
        wrapperPanel.setOpaque(false);

        JPanel rightPanel = super.createRightPanel();

        footerPanel = new FooterPanel();

        wrapperPanel.add(rightPanel);
        wrapperPanel.add(footerPanel);

        SpringLayout sl = (SpringLayout) wrapperPanel.getLayout();

        sl.putConstraint(SpringLayout.WEST, rightPanel, 0, SpringLayout.WEST, wrapperPanel);
        sl.putConstraint(SpringLayout.EAST, rightPanel, 0, SpringLayout.EAST, wrapperPanel);
        sl.putConstraint(SpringLayout.NORTH, rightPanel, 0, SpringLayout.NORTH, wrapperPanel);
        // The content area's bottom is tied to the footer's top, so it fills whatever height the
        // footer leaves free; the footer is pinned to the bottom at its preferred height.
        sl.putConstraint(SpringLayout.SOUTH, rightPanel, 0, SpringLayout.NORTH, footerPanel);

        sl.putConstraint(SpringLayout.WEST, footerPanel, 0, SpringLayout.WEST, wrapperPanel);
        sl.putConstraint(SpringLayout.EAST, footerPanel, 0, SpringLayout.EAST, wrapperPanel);
        sl.putConstraint(SpringLayout.SOUTH, footerPanel, 0, SpringLayout.SOUTH, wrapperPanel);

        return wrapperPanel;
    }

    @Override
    public void nav(int pageIndex) {
        super.nav(pageIndex);
        // The footer is rebuilt after the base switches the card, so it reads the new
        // activePageIndex.
        updateFootButtons();
    }

    @Override
    public List<JComponent> getFooterItems() {
        return footerPanel.getButtons();
    }

    private void updateFootButtons() {
        // Every call maps the active page's actions anew: actions without a component get a
        // freshly made JButton, and the others reuse their own component.
        IPage page = pages.get(activePageIndex);

        List<JComponent> footerButtons = page.getActions().stream().map(action -> {
            if (action.getComponent() == null) {
                return createFooterButton(action);
            } else {
                return getCustomComponent(action);
            }
        }).collect(Collectors.toList());

        footerPanel.renderButtons(footerButtons);
    }

    private JComponent createFooterButton(FooterAction action) {
        JButton button = new JButton(action.getText());
        button.setEnabled(action.isEnabled());
        button.setHorizontalTextPosition(action.getTextPosition());
        // A fixed 90 by 23 pixel size keeps generated footer buttons the same size.
        button.setPreferredSize(new Dimension(90, 23));
        if (action.getIcon()!=null) {
            button.setIcon(action.getIcon());
        }
        IActionRouter router = this;
        // The callback is read at click time, is skipped when null, and receives this panel as the
        // router.
        button.addActionListener(e -> {

            if (action.getCallback() != null) {
                action.getCallback().accept(router);
            }
        });
        return button;
    }

    private JComponent getCustomComponent(FooterAction action) {
        JComponent component = action.getComponent();
        IActionRouter router = this;
        // Checked before JButton because a KButton is also a JButton; otherwise it would take the
        // plain listener path below.
        if (component instanceof KButton) {
            // Existing action listeners are removed first because the same component is rewired on
            // every visit to its page; without this, callbacks would stack and fire once per
            // earlier visit. This also drops any listener the caller attached.
            removeButtonActionListeners((KButton) component);
            ((KButton) component).onClick(e -> {

                if (action.getCallback() != null) {
                    action.getCallback().accept(router);
                }
            });
            return component;
        }

        if (component instanceof JButton) {
            removeButtonActionListeners((JButton) component);
            ((JButton) component).addActionListener(e -> {

                if (action.getCallback() != null) {
                    action.getCallback().accept(router);
                }
            });
        }

        // Components that are not buttons are returned unchanged and never receive the action's
        // callback.
        return action.getComponent();
    }

    private void removeButtonActionListeners(JButton button) {
        for (ActionListener actionListener : button.getActionListeners()) {
            button.removeActionListener(actionListener);
        }
    }
}
