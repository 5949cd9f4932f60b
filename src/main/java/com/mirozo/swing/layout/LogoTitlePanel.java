/*
 * Shows a logo image followed by a bold title label, built once from LogoTitlePanelOptions when
 * constructed. The title-only constructor fills in default options. Layout mode 1 stacks the logo
 * above the title; any other value sets them side by side, left-aligned, with no gaps.
 */
package com.mirozo.swing.layout;

import com.mirozo.swing.UIIcons;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Description:logo、标题展示组件
 * </p>
 *
 */
public class LogoTitlePanel extends JPanel {

    private LogoTitlePanelOptions options;

    public LogoTitlePanel(String title) {
        LogoTitlePanelOptions options = new LogoTitlePanelOptions();
        options.setLogoTitle(title);
        this.options = options;
        init();
    }

    public LogoTitlePanel(LogoTitlePanelOptions options) {
        this.options = options;
        init();
    }

    private void init() {
        setOpaque(false);
        ImageIcon logoIcon;
        // 1 equals LAYOUT_MODE_VERTICAL; LAYOUT_MODE_HORIZONTAL (2), or any other value, falls
        // through to the flow layout.
        if (1 == options.getLayoutMode()) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        } else {
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        }
        if (options.getImageIcon() != null) {
            logoIcon = options.getImageIcon();
        } else {
            // Without a supplied icon the default logo is loaded at the option size, 160 by 35
            // unless changed.
            logoIcon = UIIcons.getLogoIcon(options.getLogoImgWidth(), options.getLogoImgHeight());
        }
        JLabel logoLabel = new JLabel(logoIcon);
        JLabel titleLabel = new JLabel(options.getLogoTitle());

        // A top pad of 5 and the configured left pad, 8 by default, set the title apart from the
        // logo.
        titleLabel.setBorder(BorderFactory.createEmptyBorder(5, options.getLogoTitleLeftPad(), 0, 0));
        // deriveFont(float) sets the point size, so the defaults give a bold 16-point title.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD).deriveFont(options.getLogoTitleFontSize()));
        add(logoLabel);
        add(titleLabel);
    }
}
