/*
 * A text field with a line border that changes color on focus, a gray background while disabled,
 * and optional per-character filtering. Filtering runs in a DocumentFilter on the field's
 * document, so it applies to typing, pasting and setText alike, and each filter sees the text that
 * would come before the new characters. onChange reports the whole text after every document
 * change.
 */
package com.mirozo.swing.textfield;

import com.mirozo.swing.KStyles;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang3.StringUtils;

public class KTextField extends JTextField {

    /**
     * Kept so that removeBorderFocusListener can detach exactly this listener.
     */
    private FocusAdapter borderFocusAdapter;

    public KTextField() {
        this("", Collections.emptyList());
    }

    public KTextField(String text) {
        this(text, Collections.emptyList());
    }

    public Border createDefaultBorder() {
        int pad = 0;
        return BorderFactory.createCompoundBorder(new LineBorder(KStyles.BORDER_DEFAULT_COLOR, 1),
                new EmptyBorder(pad, pad, pad, pad));
    }

    public Border createFocusBorder() {
        int pad = 0;
        return BorderFactory.createCompoundBorder(new LineBorder(KStyles.BORDER_FOCUS_COLOR, 1),
                new EmptyBorder(pad, pad, pad, pad));
    }

    public KTextField(String text, List<KTextFieldFilter> charFilters) {
        super(text);
        setBorder(createDefaultBorder());
        // Listening to the enabled property keeps the background in step with setEnabled without
        // overriding it.
        addPropertyChangeListener("enabled", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (isEnabled()) {
                    setBackground(Color.WHITE);
                } else {
                    setBackground(new Color(240, 240, 240));
                }
            }
        });
        borderFocusAdapter = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                setBorder(createFocusBorder());
            }

            @Override
            public void focusLost(FocusEvent e) {
                setBorder(createDefaultBorder());
            }
        };
        this.addFocusListener(borderFocusAdapter);
        // The cast holds because the field is built with its default document.
        PlainDocument doc = (PlainDocument) this.getDocument();
        doc.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                // The whole current text is passed as the old text, so filters judge the inserted
                // characters as if they were added at the end.
                String filtered = filter(KTextField.this.getText(), string);
                super.insertString(fb, offset, filtered, attr);
            }

            @Override
            public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String filtered;
                // Only the text before offset is used as old text, since that is what will precede
                // the replacement. For example, in field "12" with offset 1, typing "5" gives old
                // text "1".
                if (StringUtils.isNotEmpty(KTextField.this.getText())) {
                    filtered = filter(KTextField.this.getText().substring(0, offset), text);
                } else {
                    filtered = filter(KTextField.this.getText(), text);
                }
                // The text after the replaced part must still pass after the new text, or nothing
                // is inserted: with a range of 0 to 5000, typing "5" into "500" after the "5" would
                // give 5500.
                String after = KTextField.this.getText().substring(offset + length);
                String before = KTextField.this.getText().substring(0, offset);
                if (!filter(before + filtered, after).equals(after)) {
                    filtered = "";
                }
                super.replace(fb, offset, length, filtered, attrs);
            }

            // process starts as the old text and grows by each accepted character, so a range
            // filter checks the number built so far. For example, numberRangeFilter(1, 100) on an
            // empty field given "999": "9" and "99" pass, but "999" is over 100 and is dropped,
            // leaving "99". Only the rejected characters are skipped, not the whole string.
            public String filter(String oldText, String addText) {
                StringBuilder process = new StringBuilder(oldText);
                StringBuilder sb = new StringBuilder();
                for (char c : addText.toCharArray()) {

                    // With no filters, every character is kept and process is left unchanged.
                    if (charFilters != null && !charFilters.isEmpty()) {
                        String value = String.valueOf(c);
                        boolean isExclude = charFilters.stream()
                                .anyMatch(filter -> filter.isMatchExclude(process.toString(), value));
                        if (isExclude) {
                            continue;
                        } else {
                            process.append(value);
                        }
                    }
                    sb.append(c);
                }

                return sb.toString();
            }
        });
    }

    public void onChange(Consumer<String> consumer) {
        getDocument().addDocumentListener(new DocumentListener() {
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

    public void removeBorderFocusListener() {
        // The border stays as it was last set; the caller chooses the border it keeps.
        if (borderFocusAdapter != null) this.removeFocusListener(borderFocusAdapter);
    }
}
