/*
 * Wraps a subclass-supplied main component in a layered pane and can lay a centred overlay above
 * it on a higher layer. The overlay is either an indeterminate progress bar or any given
 * component. A resize listener keeps the main component filling the panel and resizes the current
 * overlay to match, while the show and hide methods add or remove that overlay. Subclasses that
 * pass false to the second constructor must call initUI themselves before any show method, since
 * layeredPane stays null until then.
 */
package com.mirozo.swing;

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

@Deprecated
public abstract class KLoadingPanel extends JPanel {
    protected JLayeredPane layeredPane;
    /**
     * Holds only the most recently shown overlay; hideLoading removes just this one.
     */
    private JComponent centerComponent;
    private JComponent main;
    /**
     * Overlay bounds computed on the last resize; while still null, new overlays get no bounds
     * until the next resize.
     */
    private Rectangle componentRectangle;

    /**
     * Called once from initUI; the result goes on the default layer, beneath any overlay.
     */
    protected abstract JComponent createMainComp();

    public KLoadingPanel() {
        initUI();
    }

    public KLoadingPanel(boolean autoInit) {
        if (autoInit) {
            initUI();
        }
    }

    protected void initUI() {
        setLayout(new BorderLayout());
        setOpaque(false);

        layeredPane = new JLayeredPane();
        layeredPane.setOpaque(false);
        // JLayeredPane has no layout manager of its own, so the main component and overlays are
        // sized only by changeSize.
        main = createMainComp();
        layeredPane.add(main, JLayeredPane.DEFAULT_LAYER);
        add(layeredPane);

        KLoadingPanel loadingPanel = this;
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
        // PALETTE_LAYER sits above DEFAULT_LAYER, so the overlay paints over the main component.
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
        // The field keeps its reference after removal, so a repeated call removes nothing further
        // and only repaints.
        if (centerComponent != null) {
            layeredPane.remove(centerComponent);
            layeredPane.repaint();
        }
    }

    public void changeLoading(LoadingData loadingData) {
        if (loadingData.isLoading()) {
            showLoading(loadingData.getText());
        } else {
            hideLoading();
        }
    }

    private void changeSize(Dimension size) {
        // Example: a resize to 400x300 gives the overlay bounds (1,1,400,300), while the main
        // component gets (0,0,400,300).
        componentRectangle = new Rectangle(
                1,
                1,
                size.width,
                size.height
        );

        main.setBounds(
                new Rectangle(
                        0,
                        0,
                        size.width,
                        size.height
                )
        );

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
        // Pinning both centre edges to the container's centres keeps the child at its preferred
        // size in the middle, whatever bounds the container gets.
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);

        if (componentRectangle != null) {
            container.setBounds(componentRectangle);
        }

        container.add(component);
        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(
                SpringLayout.HORIZONTAL_CENTER,
                component,
                0,
                SpringLayout.HORIZONTAL_CENTER,
                container
        );
        sl.putConstraint(
                SpringLayout.VERTICAL_CENTER,
                component,
                0,
                SpringLayout.VERTICAL_CENTER,
                container
        );
        return container;
    }
}
