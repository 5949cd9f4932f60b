/*
 * Builds the main two-column screen: a left column with a logo title and a menu, and a right
 * column with a page title row above a rounded card panel holding one card per page. setPages
 * registers the pages, gives each one this panel as router and keys its card by position. Every
 * navigation path then goes through navPage, which shows the card, activates the page, sets the
 * title and highlights the menu item. activePageIndex is the shared state that next, pre and
 * reload read. initUI runs from the constructor, so a subclass override runs before that
 * subclass's own field initializers.
 */
package com.mirozo.swing.layout;

import com.mirozo.swing.RoundPanel;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.UIIcons;
import com.mirozo.swing.button.KIconButton;
import com.mirozo.swing.layout.menu.MenusPanel;
import com.mirozo.swing.layout.menu.NavMenusPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public class MainLayoutPanel extends JPanel implements IRouter {
    private static final int CONTENT_WRAPPER_PANEL_RADIUS = 10;
    private static final int CONTENT_WRAPPER_PANEL_GAP = 0;
    /**
     * Used twice: as the left column's empty right border and as the vertical space between the
     * logo and the menu.
     */
    private static final int LOGO_MENU_VIRTUAL_GAP = 20;

    private MenusPanel menuPanel;
    private JLabel pageTitleLabel;
    private JComponent contentPanel;

    /**
     * Replaced wholesale by setPages; card names in contentPanel are these list indexes as
     * strings, so the two must stay in step.
     */
    protected List<IPage> pages = new ArrayList<>();
    protected int activePageIndex = 0;

    private final Container parent;
    protected MainLayoutPanelOptions options;

    private final Exiter exiter;

    public MainLayoutPanel(Container parent, String title) {
        this(parent, new MainLayoutPanelOptions(title));
    }

    public MainLayoutPanel(Container parent, MainLayoutPanelOptions options) {
        this.parent = parent;
        this.options = options;
        // A supplied exiter takes precedence; otherwise one is created around this panel.
        this.exiter = options.getExiter() != null ? options.getExiter() : new Exiter(this);

        // Runs before any subclass constructor body, and needs parent already set because
        // createLeftPanel reads its size.
        initUI();
    }

    /**
     * Needs at least one page, because it ends with nav(0) and pages.get(0) throws on an empty
     * list. The stored list wraps the given array, so its size is fixed.
     */
    public void setPages(IPage... pages) {
        this.activePageIndex = 0;
        this.pages = Arrays.asList(pages);
        menuPanel.setMenuItems(Arrays.asList(pages));
        // Clears cards from an earlier setPages call before the new pages are added under the keys
        // "0", "1" and so on.
        contentPanel.removeAll();

        for (int i = 0; i < pages.length; i++) {
            IPage page = pages[i];
            page.setRouter(this);
            contentPanel.add(page.getComponent(), String.valueOf(i));
        }
        nav(this.activePageIndex);
    }

    protected void initUI() {
        setLayout(new SpringLayout());
        setOpaque(false);

        JPanel leftPanel = createLeftPanel();
        JPanel rightPanel = createRightPanel();

        add(leftPanel);
        add(rightPanel);

        SpringLayout sl = (SpringLayout) getLayout();

        int lrGap = 10;
        sl.putConstraint(SpringLayout.WEST, leftPanel, lrGap, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.NORTH, leftPanel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, leftPanel, 0, SpringLayout.SOUTH, this);

        sl.putConstraint(SpringLayout.WEST, rightPanel, 0, SpringLayout.EAST, leftPanel);
        sl.putConstraint(SpringLayout.NORTH, rightPanel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.EAST, rightPanel, -lrGap, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.SOUTH, rightPanel, 0, SpringLayout.SOUTH, this);
    }

    protected MenusPanel createMenusPanel() {
        return new NavMenusPanel(menuItem -> nav(menuItem.getIndex()));
    }

    protected JPanel createLeftPanel() {
        double widthPercent = 22.0;
        // The left column takes 22% of the parent's width at construction time; for example, a
        // 1000-pixel parent gives 220. A parent not yet sized gives 0, and nothing here recomputes
        // the width on resize.
        int leftWidth = (int) (parent.getSize().getWidth() * widthPercent / 100.0);

        JPanel leftPanel = new JPanel(new SpringLayout());
        leftPanel.setPreferredSize(new Dimension(leftWidth, 0));
        leftPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, LOGO_MENU_VIRTUAL_GAP));
        leftPanel.setOpaque(false);

        JPanel logoPanel = new LogoTitlePanel(options.getTitle());
        // Kept in a field because navPage highlights menu items through it; subclasses choose its
        // kind through createMenusPanel.
        this.menuPanel = createMenusPanel();

        leftPanel.add(logoPanel);
        leftPanel.add(menuPanel);

        SpringLayout sl = (SpringLayout) leftPanel.getLayout();

        sl.putConstraint(SpringLayout.WEST, logoPanel, 0, SpringLayout.WEST, leftPanel);
        sl.putConstraint(SpringLayout.NORTH, logoPanel, 0, SpringLayout.NORTH, leftPanel);
        sl.putConstraint(SpringLayout.EAST, logoPanel, 0, SpringLayout.EAST, leftPanel);

        sl.putConstraint(SpringLayout.WEST, menuPanel, 0, SpringLayout.WEST, leftPanel);
        sl.putConstraint(SpringLayout.NORTH, menuPanel, LOGO_MENU_VIRTUAL_GAP, SpringLayout.SOUTH, logoPanel);
        sl.putConstraint(SpringLayout.EAST, menuPanel, 0, SpringLayout.EAST, leftPanel);
        sl.putConstraint(SpringLayout.SOUTH, menuPanel, 0, SpringLayout.SOUTH, leftPanel);

        return leftPanel;
    }

    private JPanel createTitlePanel() {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        pageTitleLabel = new JLabel("");
        pageTitleLabel.setFont(pageTitleLabel.getFont().deriveFont(Font.PLAIN, 18f));
        container.add(pageTitleLabel);

        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.WEST, pageTitleLabel, 0, SpringLayout.WEST, container);
        sl.putConstraint(SpringLayout.NORTH, pageTitleLabel, 0, SpringLayout.NORTH, container);
        sl.putConstraint(SpringLayout.SOUTH, pageTitleLabel, 0, SpringLayout.SOUTH, container);

        // showConfig is read only while building, but the click handler is looked up on each
        // click, so it can still be set later through options.
        if (options.isShowConfig()) {
            KIconButton iconButton = new KIconButton(UIIcons.getSettingIcon(16,16), (e) -> {
                if (options.getOnClickConfig() != null) {
                    options.getOnClickConfig().accept(e);
                }
            });
            container.add(iconButton);

            // The config icon sits 10 pixels in from the right edge, on the same row as the title
            // label.
            sl.putConstraint(SpringLayout.EAST, iconButton, -10, SpringLayout.EAST, container);
            sl.putConstraint(SpringLayout.NORTH, iconButton, 0, SpringLayout.NORTH, container);
            sl.putConstraint(SpringLayout.SOUTH, iconButton, 0, SpringLayout.SOUTH, container);
        }

        return container;
    }

    protected JPanel createRightPanel() {
        JPanel rightPanel = new JPanel(new SpringLayout());
        rightPanel.setOpaque(false);

        JPanel wrapperPanel = new RoundPanel(CONTENT_WRAPPER_PANEL_RADIUS, 0, Color.LIGHT_GRAY, new Color(0xf7f7f7));
        wrapperPanel.setLayout(new BorderLayout());

        // CardLayout shows one page at a time; navPage selects a card by its index string.
        contentPanel = new JPanel(new CardLayout());
        contentPanel.setOpaque(false);
        wrapperPanel.add(contentPanel);

        JPanel titlePanel = createTitlePanel();
        // Fixes the title row's preferred height at 20 pixels.
        titlePanel.setPreferredSize(new Dimension(0, 20));

        rightPanel.add(titlePanel);
        rightPanel.add(wrapperPanel);

        // layout
        SpringLayoutUtils.topFixedAndBottomAdapt(rightPanel, titlePanel, wrapperPanel, 10);
        return rightPanel;
    }

    @Override
    public void nav(String pageKey, String pageTitle, Object data) {
        for (int i = 0; i < pages.size(); i++) {
            IPage page = pages.get(i);
            // Pages with a blank key are never matched. The first match wins, and an unknown key
            // leaves the current page as it is.
            if (StringUtils.isNotBlank(page.getKey()) && page.getKey().equals(pageKey)) {
                navPage(i, pageTitle, data);
                break;
            }
        }
    }

    @Override
    public void nav(int pageIndex) {
        navPage(pageIndex, "",null);
    }

    /**
     * pageIndex must lie within the page list; otherwise pages.get throws after activePageIndex
     * and the card have already been updated.
     */
    private void navPage(int pageIndex,String pageTitle,Object data) {
        this.activePageIndex = pageIndex;
        CardLayout cardLayout = (CardLayout) contentPanel.getLayout();
        cardLayout.show(contentPanel, String.valueOf(pageIndex));

        IPage page = pages.get(pageIndex);
        if (page!=null) {
            page.onActive(data);
        }
        // An explicit non-blank title takes precedence over the page's own title; nav(int) passes
        // an empty one, so index navigation shows the page's title.
        String title = StringUtils.isNotBlank(pageTitle)?pageTitle:page!=null?page.getTitle():"";

        pageTitleLabel.setText(title);
        menuPanel.activeMenuItem(pageIndex);
    }

    @Override
    public void next() {
        // Does nothing on the last page; navPage then stores the same incremented value again.
        if (activePageIndex < pages.size() -1) {
            nav(++activePageIndex);
        }
    }

    @Override
    public void pre() {
        // Does nothing on the first page; MainActionLayoutPanel overrides this to hand that case
        // to its onBack callback.
        if (activePageIndex > 0) {
            nav(--activePageIndex);
        }
    }

    @Override
    public void reload() {
        // Only the active page reloads; the other pages keep their state.
        IPage page = pages.get(activePageIndex);
        if (page != null) {
            page.reload();
        }
    }

    @Override
    public Exiter getExiter() {
        return exiter;
    }

    /**
     * Uses the same key matching as nav by key, and returns null when no page has that key.
     */
    public IPage getPage(String pageKey) {
        for (int i = 0; i < pages.size(); i++) {
            IPage page = pages.get(i);
            if (StringUtils.isNotBlank(page.getKey()) && page.getKey().equals(pageKey)) {
                return page;
            }
        }
        return null;
    }
}
