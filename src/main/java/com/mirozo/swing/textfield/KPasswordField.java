/*
 * Builds a password input that the user can switch between masked and visible text. It keeps both
 * a JPasswordField and a JTextField, but fieldPanel shows only the one chosen by isPlainText.
 * Clicking the eye icon calls switchView, which copies the text from the field being left into the
 * field being shown. The outer panel owns the line border, and each field's focus listener changes
 * it only while that field is the visible one. getText and focus also act on whichever field the
 * current mode shows.
 */
package com.mirozo.swing.textfield;

import com.mirozo.swing.ImageUtils;
import com.mirozo.swing.KStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KPasswordField extends JPanel {

    /**
     * Used as both the width and the height of the eye icons, in pixels.
     */
    private static int ICON_WIDTH = 18;

    private JTextField textField;

    private JPasswordField passwordField;

    private JPanel fieldPanel;

    private JLabel iconLabel;

    /**
     * Starts false, so the constructor first shows the masked field.
     */
    private boolean isPlainText = false;

    /**
     * The key listeners read this when a key is typed, so a value assigned after construction
     * still takes effect. Null or empty means every typed character is accepted.
     */
    List<KTextFieldFilter> charFilters;

    public KPasswordField() {
        this("");
    }

    public KPasswordField(String value, List<KTextFieldFilter> charFilters) {
        // this(value) fully builds the component before the filters are stored, which works
        // because the listeners added there look up charFilters only at event time.
        this(value);
        this.charFilters = charFilters;
    }

    public KPasswordField(String value) {
        setLayout(new SpringLayout());
        setBackground(Color.WHITE);
        setBorder(new LineBorder(KStyles.BORDER_DEFAULT_COLOR, 1));
        textField = new JTextField(value);
        textField.setBorder(BorderFactory.createEmptyBorder());
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // setBorder here is the outer panel's, because FocusAdapter has no such method.
                // The mode check stops the hidden field's focus changes from touching the border.
                if (isPlainText) {
                    setBorder(new LineBorder(KStyles.BORDER_FOCUS_COLOR, 1));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (isPlainText) {
                    setBorder(new LineBorder(KStyles.BORDER_DEFAULT_COLOR, 1));
                }
            }
        });
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Each filter gets an empty old text, so it judges the typed character alone.
                // Consuming the event keeps the character out of the field; for example, with
                // notSpaceFilter a typed space is dropped.
                if (charFilters != null && !charFilters.isEmpty()) {
                    String value = String.valueOf(e.getKeyChar());
                    boolean isExclude = charFilters.stream()
                            .anyMatch(filter -> filter.isMatchExclude("", value));
                    if (isExclude) {
                        e.consume();
                    }
                }
            }
        });

        passwordField = new JPasswordField(value);
        passwordField.setBorder(BorderFactory.createEmptyBorder());
        passwordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (!isPlainText) {
                    setBorder(new LineBorder(KStyles.BORDER_FOCUS_COLOR, 1));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!isPlainText) {
                    setBorder(new LineBorder(KStyles.BORDER_DEFAULT_COLOR, 1));
                }
            }
        });
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Same check as on the plain field, so both views reject the same characters.
                if (charFilters != null && !charFilters.isEmpty()) {
                    String value = String.valueOf(e.getKeyChar());
                    boolean isExclude = charFilters.stream()
                            .anyMatch(filter -> filter.isMatchExclude("", value));
                    if (isExclude) {
                        e.consume();
                    }
                }
            }
        });
        fieldPanel = new JPanel(new BorderLayout());
        iconLabel = new JLabel();
        iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        iconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Toggles the mode, and switchView updates both the icon and the field that is
                // shown.
                switchView(!isPlainText);
            }
        });

        this.add(fieldPanel);
        this.add(iconLabel);
        // The icon is pinned 5 pixels from the right edge at full height. fieldPanel fills from
        // the left edge to 5 pixels before the icon, so the field grows with the panel while the
        // icon keeps its size.
        SpringLayout sl = (SpringLayout) this.getLayout();
        sl.putConstraint(SpringLayout.NORTH, iconLabel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, iconLabel, 0, SpringLayout.SOUTH, this);
        sl.putConstraint(SpringLayout.EAST, iconLabel, -5, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.WEST, fieldPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, fieldPanel, -5, SpringLayout.WEST, iconLabel);
        sl.putConstraint(SpringLayout.NORTH, fieldPanel, 0, SpringLayout.NORTH, this);
        sl.putConstraint(SpringLayout.SOUTH, fieldPanel, 0, SpringLayout.SOUTH, this);

        // Runs the same path as a click to set up the starting icon and field. With isPlainText
        // false, it copies value from textField into passwordField and shows the masked field.
        switchView(isPlainText);
    }

    public void focus() {
        if (isPlainText) {
            textField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both fields change together, so switching views never shows a field in a different
        // state. When disabled, the fields get gray 240 and the panel 241; when enabled, all three
        // return to white.
        textField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        if (enabled) {
            setBackground(Color.WHITE);
            textField.setBackground(new Color(255, 255, 255));
            passwordField.setBackground(new Color(255, 255, 255));
        } else {
            textField.setBackground(new Color(240, 240, 240));
            passwordField.setBackground(new Color(240, 240, 240));
            setBackground(new Color(241, 241, 241));
        }
    }

    public void setText(String text) {
        // Writes both fields, so either view shows the new text without waiting for a switch.
        textField.setText(text);
        passwordField.setText(text);
    }

    public String getText() {
        // Reads only the visible field, because typing reaches the hidden field only when the next
        // switch copies text over.
        if (isPlainText) {
            return textField.getText();
        } else {
            return new String(passwordField.getPassword());
        }
    }

    /**
     * Listeners go on both documents because typing changes only the visible one. Each listener
     * calls getText, which reads the current mode's field. Since a view switch rewrites the newly
     * shown field, the consumer is also called then.
     */
    public void onChangeValue(Consumer<Object> consumer) {
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                consumer.accept(getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                consumer.accept(getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                consumer.accept(getText());
            }
        });
        passwordField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                consumer.accept(getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                consumer.accept(getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                consumer.accept(getText());
            }
        });
    }

    private void switchView(boolean isPlainText) {
        // The mode must be stored first, because updateIcon and updateField read the field, not
        // this parameter.
        this.isPlainText = isPlainText;
        updateIcon();
        updateField();
    }

    private void updateIcon() {
        Icon icon = isPlainText ? eyeCloseIcon() : eyeIcon();
        iconLabel.setIcon(icon);
    }

    private Icon eyeIcon() {
        return ImageUtils.getImageIcon("/images/eye.png", ICON_WIDTH, ICON_WIDTH);
    }

    private Icon eyeCloseIcon() {
        return ImageUtils.getImageIcon("/images/eye-close.png", ICON_WIDTH, ICON_WIDTH);
    }

    private void updateField() {
        // Reads the text from the field being left before anything changes. Switching to plain
        // reads the password field; switching to masked reads the text field.
        String text = isPlainText ? new String(passwordField.getPassword()) : textField.getText();
        fieldPanel.removeAll();
        if (isPlainText) {
            textField.setText(text);
            fieldPanel.add(textField);
            // Focus moves to the newly shown field so typing can continue after a toggle.
            textField.requestFocus();
        } else {
            passwordField.setText(text);
            fieldPanel.add(passwordField);
            passwordField.requestFocus();
        }

        // After the child is swapped, the panel has to be laid out and painted again to show the
        // new field.
        fieldPanel.revalidate();
        fieldPanel.repaint();
    }
}
