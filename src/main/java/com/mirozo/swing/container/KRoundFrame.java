/*
 * An undecorated frame with optional rounded corners. Its whole surface is a BgImagePanel laid out
 * with SpringLayout: a fixed-height top strip holding a close icon, and a content panel that fills
 * the rest. Callers add their components through addContent and supply an Exiter to handle the
 * close icon. With no native title bar, the top strip moves the window: a press records the cursor
 * offset inside the strip, and each drag repositions the frame to the screen location minus that
 * offset.
 */
package com.mirozo.swing.container;

import com.mirozo.swing.UIIcons;
import com.mirozo.swing.button.KIconButton;
import com.mirozo.swing.layout.Exiter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class KRoundFrame extends JFrame {
    private static final int APP_ICON_WIDTH = 64;
    private static final int TOP_PANEL_HEIGHT = 25;
    private static final int CLOSE_ICON_WIDTH = 16;

    private JPanel contentPanel;
    private final KRoundFrameOptions options;
    private Exiter exiter;

    public KRoundFrame(KRoundFrameOptions options) {
        this.options = options;

        setTitle(options.getTitle());
        setUndecorated(true);
        // The option width and height serve as the minimum size and also size the corner shape and
        // the background image.
        setMinimumSize(new Dimension(options.getWidth(), options.getHeight()));
        // Centers the window on screen using the size that the minimum size just enforced.
        setLocationRelativeTo(null);
        setIconImage(UIIcons.getAppIcon(APP_ICON_WIDTH, APP_ICON_WIDTH).getImage());

        // With a radius of zero or less no shape is set and the window stays rectangular. setShape
        // requires an undecorated frame, which is why setUndecorated comes first.
        if(options.getRadius() > 0) {
            // 窗口圆角
            setShape(new RoundRectangle2D.Double(0, 0, options.getWidth(), options.getHeight(), options.getRadius(), options.getRadius()));
        }

        JPanel wrapperPanel = createWrapperPanel();
        this.getContentPane().add(wrapperPanel);
    }

    public void setExiter(Exiter exiter) {
        this.exiter = exiter;
    }

    /**
     * contentPanel exists only after construction and uses BorderLayout. Adding without a
     * constraint places the component at CENTER, so a later call takes that position over from the
     * earlier component.
     */
    public void addContent(JComponent component) {
        contentPanel.add(component);
    }

    private JPanel createWrapperPanel() {
        Image bgImage = UIIcons.getBgImage(options.getWidth(), options.getHeight()).getImage();
        JPanel wrapperPanel = new BgImagePanel(bgImage, options.getWidth(), options.getHeight(), options.getRadius() + 1);
        wrapperPanel.setLayout(new SpringLayout());

        //顶部区域
        JPanel topPanel = createTopPanel();
        listenTopPanelMove(topPanel);

        //内容区域
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(options.getContentInsets());
        contentPanel.setOpaque(false);

        wrapperPanel.add(topPanel);
        wrapperPanel.add(contentPanel);

        SpringLayout sl = (SpringLayout) wrapperPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, topPanel, 0, SpringLayout.WEST, wrapperPanel);
        sl.putConstraint(SpringLayout.EAST, topPanel, 0, SpringLayout.EAST, wrapperPanel);
        sl.putConstraint(SpringLayout.NORTH, topPanel, 0, SpringLayout.NORTH, wrapperPanel);

        sl.putConstraint(SpringLayout.WEST, contentPanel, 0, SpringLayout.WEST, wrapperPanel);
        sl.putConstraint(SpringLayout.EAST, contentPanel, 0, SpringLayout.EAST, wrapperPanel);
        // The content panel's top is pinned to the strip's bottom and its other edges to the
        // wrapper, so it takes all the space below the strip. The strip's height comes from its
        // preferred size.
        sl.putConstraint(SpringLayout.NORTH, contentPanel, 0, SpringLayout.SOUTH, topPanel);
        sl.putConstraint(SpringLayout.SOUTH, contentPanel, 0, SpringLayout.SOUTH, wrapperPanel);

        return wrapperPanel;
    }

    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new SpringLayout());
        // Only the height counts here; the zero width is overridden by the west and east
        // constraints that stretch the strip across the wrapper.
        topPanel.setPreferredSize(new Dimension(0, TOP_PANEL_HEIGHT));
        topPanel.setOpaque(false);

        //关闭按钮
        KIconButton closeIcon = new KIconButton(UIIcons.getCloseIcon(CLOSE_ICON_WIDTH, CLOSE_ICON_WIDTH), mouseEvent -> {
            // The exiter field is read at click time, so setExiter may be called after
            // construction. Until it is set, clicking the icon does nothing.
            if (exiter != null) {
                exiter.exit();
            }
        });

        topPanel.add(closeIcon);

        SpringLayout sl = (SpringLayout) topPanel.getLayout();
        int pad = 9;
        // Example: with pad 9, the 16-pixel icon sits 9 pixels from the right edge and 9 from the
        // top, filling the 25-pixel strip exactly to its bottom.
        sl.putConstraint(SpringLayout.EAST, closeIcon, -pad, SpringLayout.EAST, topPanel);
        sl.putConstraint(SpringLayout.NORTH, closeIcon, pad, SpringLayout.NORTH, topPanel);

        return topPanel;
    }

    /**
     * Cursor position within the top strip at mouse press, or null when no press is active. It is
     * shared by the press, release and drag handlers.
     */
    private Point mouseDownPoint = null;

    private void listenTopPanelMove(JPanel topPanel) {
        topPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The point is relative to the top strip, which sits at the frame's top-left
                // corner, so it is also the cursor's offset from the frame's origin.
                mouseDownPoint = e.getPoint();
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                mouseDownPoint = null;
            }
            @Override
            public void mouseEntered(MouseEvent e) {
                // The move cursor marks the strip as the drag area while the pointer is over it;
                // mouseExited restores the default cursor.
                topPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            @Override
            public void mouseExited(MouseEvent e) {
                topPanel.setCursor(Cursor.getDefaultCursor());
            }
        });

        topPanel.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (mouseDownPoint != null) {
                    Point currentPoint = e.getLocationOnScreen();
                    // Example: pressed at (100, 10) in the strip and dragged to screen point (600,
                    // 300), the frame moves to (500, 290), which keeps the same spot under the
                    // cursor.
                    setLocation(currentPoint.x - mouseDownPoint.x, currentPoint.y - mouseDownPoint.y);
                }
            }
        });
    }
}
