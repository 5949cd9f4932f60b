/*
 * Root panel that stacks the page content and an optional centred overlay inside a JLayeredPane.
 * Subclasses add their UI with addContent, then either toggle an indeterminate progress bar
 * through changeLoading or place any component over the content with showCenterComponent. A resize
 * listener sizes both layers by hand, because JLayeredPane has no layout manager by default.
 */
package com.mirozo.swing.layout;

import com.mirozo.swing.loading.LoadingData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

/**
 * <p>
 * Description:使用LoadingPanel作为页面的根组件，内部的内容只能添加到容器中，
 * 然后对loadingPanel进行loading展示操作。
 * </p>
 */
public class KLoadingPanel extends JPanel {

    protected JLayeredPane layeredPane;

    private JComponent centerComponent;

    private JComponent contentPanel;

    /**
     * Bounds for overlays, null until the first resize event; while it is null, createComponent
     * leaves a new overlay's bounds unset.
     */
    private Rectangle componentRectangle;

    public KLoadingPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);
        layeredPane = new JLayeredPane();
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setOpaque(false);
        layeredPane.add(contentPanel, JLayeredPane.DEFAULT_LAYER);
        add(layeredPane);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                changeSize(getSize());
            }
        });
    }

    protected void addContent(JComponent component) {
        contentPanel.add(component);
    }

    private void showLoading(String text) {
        hideLoading();
        centerComponent = createLoading(text);
        // PALETTE_LAYER is above DEFAULT_LAYER, so the overlay is painted over the content panel.
        layeredPane.add(centerComponent, JLayeredPane.PALETTE_LAYER);
        layeredPane.revalidate();
        layeredPane.repaint();
    }

    protected void showCenterComponent(JComponent component) {
        hideLoading();
        centerComponent = createComponent(component);
        layeredPane.add(centerComponent, JLayeredPane.PALETTE_LAYER);
        layeredPane.repaint();
    }

    protected void hideLoading() {
        if (centerComponent != null) {
            // Removes the overlay that was shown last; revalidate and repaint then reveal the
            // content underneath.
            layeredPane.remove(centerComponent);
            layeredPane.revalidate();
            layeredPane.repaint();
        }
    }

    protected void changeLoading(LoadingData loadingData) {
        // loadingData must not be null; false hides the current overlay, even one added with
        // showCenterComponent.
        if (loadingData.isLoading()) {
            showLoading(loadingData.getText());
        } else {
            hideLoading();
        }
    }

    private void changeSize(Dimension size) {
        // Example: resizing to 800x600 gives the content bounds (0,0,800,600) and the overlay
        // bounds (1,1,800,600), shifted by one pixel on each axis.
        componentRectangle = new Rectangle(1, 1, size.width, size.height);
        contentPanel.setBounds(new Rectangle(0, 0, size.width, size.height));
        if (centerComponent != null) {
            centerComponent.setBounds(componentRectangle);
            centerComponent.repaint();
            centerComponent.revalidate();
        }
        layeredPane.repaint();
        layeredPane.revalidate();
    }

    private JComponent createLoading(String text) {
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setString(text);
        progressBar.setStringPainted(true);
        JComponent container = createComponent(progressBar);
        container.setBackground(new Color(0, 0, 0, 20));
        container.setOpaque(true);
        return container;
    }


    private JComponent createComponent(JComponent component) {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        if (componentRectangle != null) {
            container.setBounds(componentRectangle);
        }
        container.add(component);
        SpringLayout sl = ((SpringLayout) container.getLayout());
        // These two constraints tie the child's horizontal and vertical centres to the
        // container's, so it stays centred at its preferred size whatever the container's bounds.
        sl.putConstraint(SpringLayout.HORIZONTAL_CENTER, component, 0, SpringLayout.HORIZONTAL_CENTER, container);
        sl.putConstraint(SpringLayout.VERTICAL_CENTER, component, 0, SpringLayout.VERTICAL_CENTER, container);
        return container;
    }
}
