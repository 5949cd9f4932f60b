/*
 * Describes one footer action: either a text and icon with a label position and enabled flag, or a
 * ready-made component, plus a callback that accepts an IActionRouter. Fields are set only in the
 * constructors and are read through getters, never changed afterwards.
 */
package com.mirozo.swing.layout.foot;

import com.mirozo.swing.layout.IActionRouter;

import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class FooterAction {
    private String text;
    private Icon icon;
    private int textPosition;
    private boolean enabled;

    private Consumer<IActionRouter> callback;

    private JComponent component;

    /**
     * textPosition is stored as given; the shorter constructors use SwingConstants.TRAILING in its
     * place.
     */
    public FooterAction(String text, Icon icon, int textPosition, boolean enabled, Consumer<IActionRouter> callback) {
        this.text = text;
        this.icon = icon;
        this.textPosition = textPosition;
        this.enabled = enabled;
        this.callback = callback;
    }

    /**
     * Shorthand that places the text on the TRAILING side and always marks the action enabled.
     */
    public FooterAction(String text, Icon icon, Consumer<IActionRouter> callback) {
        this.text = text;
        this.icon = icon;
        this.textPosition = SwingConstants.TRAILING;
        this.callback = callback;
        this.enabled = true;
    }

    /**
     * Same TRAILING default, but the caller decides whether the action starts enabled.
     */
    public FooterAction(String text, Icon icon,boolean enabled,Consumer<IActionRouter> callback) {
        this.text = text;
        this.icon = icon;
        this.textPosition = SwingConstants.TRAILING;
        this.enabled = enabled;
        this.callback = callback;
    }

    /**
     * Component form: text and icon stay null, textPosition stays 0 and enabled stays false
     * through Java field defaults, so only getComponent and getCallback carry meaning here.
     */
    public FooterAction(JComponent component,Consumer<IActionRouter> callback){
        this.component= component;
        this.callback= callback;
    }

    public String getText() {
        return text;
    }

    public Icon getIcon() {
        return icon;
    }

    public int getTextPosition() {
        return textPosition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Consumer<IActionRouter> getCallback() {
        return callback;
    }

    public JComponent getComponent() {
        return component;
    }
}
