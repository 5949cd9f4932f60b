/*
 * Overlays a centred component on top of a wrapped component, mainly an indeterminate progress bar
 * with text while work is in progress. The wrapped component sits on the default layer of a
 * JLayeredPane and the overlay on the palette layer above it. Because JLayeredPane positions
 * children only by their bounds, a resize listener resizes both to the panel's current size.
 * initUI must run before any show or hide call, since it creates the layered pane they use.
 */
package com.mirozo.swing.loading;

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

public class KLoadingPanel extends JPanel {
    /**
     * Created in initUI; stays null until then.
     */
    protected JLayeredPane layeredPane;

    private JComponent centerComponent;
    /**
     * Last overlay bounds, recorded on resize so overlays created later can be sized straight
     * away.
     */
    private Rectangle componentRectangle;
    private JComponent subComponent;
    private KLoadingPanelOptions options;

    /**
     * Does not call initUI, so layeredPane stays null until initUI is called.
     */
    public KLoadingPanel(JComponent subComponent, KLoadingPanelOptions options) {
        this.subComponent = subComponent;
        this.options = options;
    }

    public KLoadingPanel(JComponent subComponent) {
        this.subComponent = subComponent;
        this.options = new KLoadingPanelOptions();
        initUI();
    }

    /**
     * Leaves subComponent null; with false, nothing is built and initUI must be called later.
     */
    public KLoadingPanel(boolean autoInit) {
        if (autoInit) {
            initUI();
        }
    }

    protected void initUI(){
        setLayout(new BorderLayout());
        setOpaque(false);

        layeredPane = new JLayeredPane();
        layeredPane.setOpaque(false);
        if (subComponent != null) {
            layeredPane.add(subComponent, JLayeredPane.DEFAULT_LAYER);
        }
        add(layeredPane);

        KLoadingPanel loadingPanel = this;
        // Every resize passes the panel's new size to changeSize, which sizes both layers.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Dimension size = loadingPanel.getSize();
                changeSize(size);
            }
        });
    }

    public void showLoading(String text) {
        hideLoading();
        centerComponent = createLoading(text);
        // PALETTE_LAYER sits above DEFAULT_LAYER, so the overlay paints over the wrapped
        // component.
        layeredPane.add(centerComponent, JLayeredPane.PALETTE_LAYER);
        layeredPane.repaint();
    }

    public void showCenterComponent(JComponent component) {
        hideLoading();
        centerComponent = createComponent(component);
        layeredPane.add(centerComponent, JLayeredPane.PALETTE_LAYER);
        layeredPane.repaint();
    }

    public void hideLoading() {
        // Without a prior show call there is no overlay, and nothing happens.
        if (centerComponent != null) {
            layeredPane.remove(centerComponent);
            layeredPane.repaint();
        }
    }

    public void changeLoading(LoadingData loadingData) {
        // true shows a progress overlay with the given text, and false removes the current
        // overlay.
        if (loadingData.isLoading()) {
            showLoading(loadingData.getText());
        } else {
            hideLoading();
        }
    }

    private void changeSize(Dimension size) {
        // For a 400x300 panel the overlay gets (1, 1, 400, 300) and the wrapped component (0, 0,
        // 400, 300).
        this.componentRectangle = new Rectangle(1, 1, size.width, size.height);
        if (subComponent != null) {
            subComponent.setBounds(new Rectangle(0, 0, size.width, size.height));
        }
        if (centerComponent != null) {
            centerComponent.setBounds(componentRectangle);
            centerComponent.repaint();
            centerComponent.revalidate();
        }
        layeredPane.repaint();
        layeredPane.revalidate();
    }

    private JComponent createLoading(String text) {
        // Indeterminate mode animates without a known amount of work, and the painted string
        // displays the text on the bar.
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setString(text);
        progressBar.setStringPainted(true);
        JComponent container = createComponent(progressBar);
        // Sets a black background with alpha 20 of 255 on the overlay container.
        container.setBackground(new Color(0, 0, 0, 20));
        container.setOpaque(true);
        return container;
    }

    private JComponent createComponent(JComponent component){
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        // Before the first resize no bounds are known, so the overlay keeps its default bounds
        // until changeSize runs.
        if (componentRectangle != null) {
            container.setBounds(componentRectangle);
        }
        container.add(component);
        SpringLayout sl = (SpringLayout) container.getLayout();
        // Both constraints together centre the component in the container on both axes.
        sl.putConstraint(SpringLayout.HORIZONTAL_CENTER, component,
                0, SpringLayout.HORIZONTAL_CENTER, container);
        sl.putConstraint(SpringLayout.VERTICAL_CENTER, component,
                0, SpringLayout.VERTICAL_CENTER, container);
        return container;
    }
}
