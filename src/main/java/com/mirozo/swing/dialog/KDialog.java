/*
 * Base for rounded, undecorated modal dialogs built from a KDialogOptions. The constructor runs
 * init, which sizes and clips the window and stacks an optional draggable title bar, a content
 * panel and an optional button bar in a SpringLayout. Only after that does it ask the subclass
 * hook initContentComponent for the body. Subclasses adjust behavior through hooks: beforeClose
 * can veto closing, onConfirm receives confirm clicks, onCancel runs on every close, and
 * getFootButtons supplies the button bar. openDialog centres the window on the parent frame and
 * shows it; the static helpers build SimpleDialogOptions for common message and confirm dialogs.
 */
package com.mirozo.swing.dialog;

import com.mirozo.swing.RoundPanel;
import com.mirozo.swing.UIIcons;
import com.mirozo.swing.UIResourceBundleUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.button.KIconButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

/**
 * 基础弹窗
 *
 */
public abstract class KDialog extends JDialog {

    private static final Color BORDER_COLOR = Color.LIGHT_GRAY;

    /**
     * Assigned before init, so hooks called during construction can already use it; when it is
     * null, opening leaves the dialog at its default location.
     */
    protected final JFrame frame;
    protected KDialogOptions options;
    /**
     * confirmButton and cancelButton are created only by getFootButtons, so they stay null when
     * the foot bar is hidden.
     */
    protected KButton confirmButton;
    protected KButton cancelButton;
    protected JPanel contentPanel;
    protected JLabel titleLabel;
    private KIconButton closeButton;

    public KDialog(JFrame frame, KDialogOptions options) {

        this.frame = frame;
        init(options);
    }

    /**
     * The window is undecorated, so titleLabel shows the title; the call does nothing before the
     * top bar exists or when the bar is hidden.
     */
    @Override
    public void setTitle(String text) {
        if (titleLabel != null) {
            titleLabel.setText(text);
        }
    }

    /**
     * Called from init during the superclass constructor, before subclass fields are initialized;
     * a null result leaves the content panel empty.
     */
    protected Component initContentComponent() {
        return null;
    }

    /**
     * Checked by both the close icon and the cancel button; returning false keeps the dialog open.
     */
    protected boolean beforeClose() {
        return true;
    }

    /**
     * Receives the confirm button's click event; the default does nothing and does not close the
     * dialog, so an override must call closeDialog itself when it should close.
     */
    protected void onConfirm(Object e) {

    }

    /**
     * Runs from closeDialog with the dialog itself as argument, so it fires alike for the close
     * icon, the cancel button and any direct closeDialog call.
     */
    protected void onCancel(Object e) {

    }

    /**
     * Requires both foot buttons to have been created by getFootButtons.
     */
    public void setButtonsEnable(boolean enable) {
        confirmButton.setEnabled(enable);
        cancelButton.setEnabled(enable);
    }

    private void init(KDialogOptions options) {

        this.options = options;

        // Undecorated must be set before the window is first made displayable; the shape uses the
        // same width and height as the size, so only the corners are cut, with the configured
        // radius.
        setModal(true);
        setUndecorated(true);
        setSize(options.getDialogWidth(), options.getDialogHeight());
        setShape(new RoundRectangle2D.Double(0, 0, options.getDialogWidth(), options.getDialogHeight(), options.getDialogRadius(), options.getDialogRadius()));

        JPanel wrapper = new RoundPanel(options.getDialogRadius() + 1, 0, BORDER_COLOR, Color.WHITE);
        wrapper.setLayout(new SpringLayout());
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setOpaque(false);
        wrapper.add(contentPanel);
        // The content panel always spans the full width. Its top edge is tied to the top bar or
        // the wrapper's top, and its bottom edge to the foot bar or the wrapper's bottom, so it
        // fills whatever height the bars leave.
        SpringLayout sl = (SpringLayout) wrapper.getLayout();
        sl.putConstraint(SpringLayout.WEST, contentPanel, 0, SpringLayout.WEST, wrapper);
        sl.putConstraint(SpringLayout.EAST, contentPanel, 0, SpringLayout.EAST, wrapper);
        if (options.isShowTop()) {
            JPanel topPanel = createTopPanel();
            listenTopPanelMove(topPanel);
            wrapper.add(topPanel);
            sl.putConstraint(SpringLayout.WEST, topPanel, 0, SpringLayout.WEST, wrapper);
            sl.putConstraint(SpringLayout.EAST, topPanel, 0, SpringLayout.EAST, wrapper);
            sl.putConstraint(SpringLayout.NORTH, topPanel, 0, SpringLayout.NORTH, wrapper);
            sl.putConstraint(SpringLayout.NORTH, contentPanel, 0, SpringLayout.SOUTH, topPanel);
        } else {
            sl.putConstraint(SpringLayout.NORTH, contentPanel, 0, SpringLayout.NORTH, wrapper);
        }
        if (options.isShowFoot()) {
            JPanel footPanel = createFootPanel();
            wrapper.add(footPanel);
            sl.putConstraint(SpringLayout.WEST, footPanel, 0, SpringLayout.WEST, wrapper);
            sl.putConstraint(SpringLayout.EAST, footPanel, 0, SpringLayout.EAST, wrapper);
            sl.putConstraint(SpringLayout.SOUTH, footPanel, 0, SpringLayout.SOUTH, wrapper);
            sl.putConstraint(SpringLayout.SOUTH, contentPanel, 0, SpringLayout.NORTH, footPanel);
        } else {
            sl.putConstraint(SpringLayout.SOUTH, contentPanel, 0, SpringLayout.SOUTH, wrapper);
        }

        // Runs last, so the subclass body goes into a content panel whose bars and constraints are
        // already in place.
        Component content = initContentComponent();
        if (content != null) {
            contentPanel.add(content);
        }
        getContentPane().add(wrapper);
    }

    /**
     * Press point relative to the top bar, kept from press until release; null means no drag is in
     * progress.
     */
    private Point mouseDownPoint = null;

    private static final int TOP_HEIGHT = 40;
    private static final int TOP_CLOSE_ICON_WIDTH = 12;
    private static final int TOP_BORDER_WIDTH = 1;
    private static final int TOP_BORDER_GAP = 10;
    private static final int FOOT_V_GAP = 8;
    private static final int FOOT_H_GAP = 10;
    private static final int BUTTON_HEIGHT = 25;

    /**
     * Turns the top bar into the window's drag handle, because the undecorated dialog has no
     * system title bar; the move cursor shows while the pointer is over the bar.
     */
    private void listenTopPanelMove(JPanel topPanel) {

        topPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mouseDownPoint = e.getPoint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mouseDownPoint = null;
            }

            @Override
            public void mouseEntered(MouseEvent e) {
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
                    // The grabbed point stays under the cursor because the constraints put the top
                    // bar at the wrapper's top-left corner; pressing at (30, 10) and dragging to
                    // screen point (530, 310) places the dialog at (500, 300).
                    setLocation(currentPoint.x - mouseDownPoint.x, currentPoint.y - mouseDownPoint.y);
                }
            }
        });
    }

    private JPanel createTopPanel() {

        JPanel topPanel = new JPanel();
        topPanel.setOpaque(false);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        // A bottom line separates the bar from the content, with 10 pixels of padding at each end.
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, TOP_BORDER_WIDTH, 0, BORDER_COLOR), BorderFactory.createEmptyBorder(0, TOP_BORDER_GAP, 0, TOP_BORDER_GAP));
        topPanel.setBorder(border);
        // Only the height of 40 matters here; a width of 0 works because the SpringLayout
        // stretches the bar between the wrapper's edges.
        topPanel.setPreferredSize(new Dimension(0, TOP_HEIGHT));

        titleLabel = new JLabel(options.getDialogTitle());
        // Caps the title at half the dialog width, 250 pixels for a 500-wide dialog, and the glue
        // pushes the close icon to the right end.
        titleLabel.setPreferredSize(new Dimension(options.getDialogWidth() / 2, 20));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

        // Closing goes through beforeClose and closeDialog, the same path the cancel button takes.
        closeButton = new KIconButton((UIIcons.getCloseIcon(TOP_CLOSE_ICON_WIDTH, TOP_CLOSE_ICON_WIDTH)), e -> {
            if (beforeClose()) {
                closeDialog();
            }
        });
        topPanel.add(titleLabel);
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(closeButton);
        return topPanel;
    }

    /**
     * Requires the top bar, because closeButton is created only in createTopPanel.
     */
    public void disableCloseButton() {
        closeButton.disableButton();
    }

    public void enableCloseButton() {
        closeButton.enableButton();
    }

    /**
     * Overridable source of the foot bar's buttons, called once from init; it also assigns the
     * confirmButton and cancelButton fields that setButtonsEnable uses.
     */
    protected List<JButton> getFootButtons() {

        List<JButton> buttons = new ArrayList<>();
        confirmButton = createButton(options.getConfirmButtonText(), options.getConfirmButtonWidth(), KButtonType.PRIMARY);
        confirmButton.onClick(this::onConfirm);
        cancelButton = createButton(options.getCancelButtonText(), options.getCancelButtonWidth(), KButtonType.DEFAULT);
        cancelButton.onClick(e -> {
            if (beforeClose()) {
                closeDialog();
            }
        });
        // Cancel is added first so that, with the panel's right-aligned flow, confirm becomes the
        // rightmost button.
        buttons.add(cancelButton);
        buttons.add(confirmButton);
        return buttons;
    }

    private JPanel createFootPanel() {

        // Buttons flow from the right with 10-pixel gaps between them and 8 pixels above and
        // below, under a 1-pixel top line.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, FOOT_H_GAP, FOOT_V_GAP));
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, BORDER_COLOR));
        panel.setOpaque(false);
        for (JButton button : getFootButtons()) {
            panel.add(button);
        }
        return panel;
    }

    private KButton createButton(String text, int width, KButtonType buttonType) {
        KButton button = new KButton(text, buttonType);
        // Only the width comes from the options; every foot button gets the shared 25-pixel
        // height.
        button.setPreferredSize(new Dimension(width, BUTTON_HEIGHT));
        return button;
    }

    /**
     * Centres on the frame's current bounds: a frame at (100, 50) sized 800 by 600 with a 500 by
     * 300 dialog gives (100 + 400 - 250, 50 + 300 - 150) = (250, 200).
     */
    private void updateDialogPosition() {
        if (frame != null) {
            int x = frame.getX() + (frame.getWidth() / 2) - (getWidth() / 2);
            int y = frame.getY() + (frame.getHeight() / 2) - (getHeight() / 2);
            setLocation(x, y);
        }
    }

    /**
     * Repositions on every open, so a reopened dialog follows a moved frame; because the dialog is
     * modal, setVisible blocks until it is hidden.
     */
    public void openDialog() {

        updateDialogPosition();
        setVisible(true);
    }


    /**
     * Hides rather than disposes, so the same instance can be opened again; onCancel runs first,
     * while the dialog is still visible.
     */
    public void closeDialog() {
        onCancel(this);
        setVisible(false);
    }

    /**
     * Each helper returns only after its modal dialog has been hidden.
     */
    public static void info(JFrame parent, String title, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions().buildTitle(title).buildContent(content).buildDialogType(SimpleDialogType.INFO);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void success(JFrame parent, String title, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions().buildTitle(title).buildContent(content).buildDialogType(SimpleDialogType.SUCCESS);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void success(JFrame parent, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.SUCCESS"))
                .buildContent(content)
                .buildDialogType(SimpleDialogType.SUCCESS);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void warning(JFrame parent, String title, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions().buildTitle(title).buildContent(content).buildDialogType(SimpleDialogType.WARNING);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void warning(JFrame parent, String title, String content, Dimension size) {
        SimpleDialogOptions options = new SimpleDialogOptions().buildTitle(title).buildContent(content).buildDimension(size).buildDialogType(SimpleDialogType.WARNING);
        new SimpleDialog(parent, options).openDialog();
    }


    public static void warning(JFrame parent, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.WARNING"))
                .buildContent(content)
                .buildDialogType(SimpleDialogType.WARNING);
        new SimpleDialog(parent, options).openDialog();
    }

    /**
     * Both error helpers fix a 350 by 180 size. The helpers without a title argument use a
     * localized default title, and the confirm helpers without one use the warning title.
     */
    public static void error(JFrame parent, String title, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions().buildTitle(title).buildContent(content).buildDimension(new Dimension(350, 180)).buildDialogType(SimpleDialogType.ERROR);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void error(JFrame parent, String content) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.ERROR"))
                .buildContent(content)
                .buildDimension(new Dimension(350, 180))
                .buildDialogType(SimpleDialogType.ERROR);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void confirm(JFrame parent, String title, String content, Consumer<Object> confirmCallback) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(title)
                .buildContent(content)
                .buildConfirmCallback(confirmCallback)
                .buildDialogType(SimpleDialogType.CONFIRM);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void confirm(JFrame parent, String title, String content, Dimension dimension, Consumer<Object> confirmCallback) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(title)
                .buildContent(content)
                .buildDimension(dimension)
                .buildConfirmCallback(confirmCallback)
                .buildDialogType(SimpleDialogType.CONFIRM);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void confirm(JFrame parent, String content, Consumer<Object> confirmCallback) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.WARNING"))
                .buildContent(content)
                .buildConfirmCallback(confirmCallback)
                .buildDialogType(SimpleDialogType.CONFIRM);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void confirm(JFrame parent, String content, Consumer<Object> confirmCallback, Consumer<Object> cancelCallback) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.WARNING"))
                .buildContent(content)
                .buildConfirmCallback(confirmCallback)
                .buildCancelCallback(cancelCallback)
                .buildDialogType(SimpleDialogType.CONFIRM);
        new SimpleDialog(parent, options).openDialog();
    }

    public static void confirm(JFrame parent, String content, Dimension dimension, Consumer<Object> confirmCallback) {
        SimpleDialogOptions options = new SimpleDialogOptions()
                .buildTitle(UIResourceBundleUtils.getI18nStr("DIALOG.TITLE.WARNING"))
                .buildContent(content)
                .buildDimension(dimension)
                .buildConfirmCallback(confirmCallback)
                .buildDialogType(SimpleDialogType.CONFIRM);
        new SimpleDialog(parent, options).openDialog();
    }

}
