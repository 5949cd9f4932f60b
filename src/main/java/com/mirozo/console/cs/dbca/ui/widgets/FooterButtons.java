/*
 * Static factories for wizard footer buttons, so every page gets the same look. Each button takes
 * localized text from a COMMON.TEXT key and gets a fixed preferred size. The forward actions Next,
 * Finish, Deploy and Register use the PRIMARY button type. Previous, Cancel and Check use the
 * default type.
 */
package com.mirozo.console.cs.dbca.ui.widgets;

import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;

import java.awt.Dimension;

import javax.swing.SwingConstants;

public class FooterButtons {
    /**
     * Every button shares this preferred size of 100 by 30. These fields are static and not final,
     * so changing them affects every button created afterwards.
     */
    private static int BUTTON_WIDTH = 100;
    private static int BUTTON_HEIGHT = 30;

    public static KButton createPreButton() {
        KButton button = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PRE"));
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        button.setIcon(Icons.getButtonPreIcon(10, 10));
        return button;
    }

    public static KButton createNextButton() {
        KButton button = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.NEXT"), KButtonType.PRIMARY);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        // LEADING puts the text before the icon, so the arrow comes after the word Next.
        button.setHorizontalTextPosition(SwingConstants.LEADING);
        // Icon sizes differ per button, from 10 by 10 for Previous up to 16 by 16 for Check,
        // Deploy and Register.
        button.setIcon(Icons.getNextWhiteIcon(15, 15));
        return button;
    }

    /**
     * The caller supplies the text, and no icon is set. AbstractFinishPage passes the localized
     * Finish text.
     */
    public static KButton createFinishButton(String text){
        KButton button = new KButton(text, KButtonType.PRIMARY);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        button.setHorizontalTextPosition(SwingConstants.LEADING);
        return button;
    }

    public static KButton createCancelButton() {
        KButton button = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CANCEL"));
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        button.setIcon(Icons.getButtonCancelIcon(12, 12));
        return button;
    }

    public static KButton createCheckButton() {
        KButton button = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECK"));
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        button.setIcon(Icons.getButtonSearchIcon(16, 16));
        return button;
    }

    public static KButton createDeployButton() {
        KButton button = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DEPLOY"), KButtonType.PRIMARY);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        button.setIcon(Icons.getButtonSubmitIcon(16, 16));
        // Deploy and Register share the same submit icon and differ only in their text key.
        return button;
    }

    public static KButton createRegisterButton() {
        KButton button = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.REGISTER"), KButtonType.PRIMARY);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        button.setIcon(Icons.getButtonSubmitIcon(16, 16));
        return button;
    }

}
