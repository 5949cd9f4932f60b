/*
 * Displays text in a KTextArea that the user cannot edit, as a form input. The options set the
 * initial text, the wrapping mode and an optional gray frame. Change listening, focus and error
 * styling do nothing.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.textarea.KTextArea;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;

public class KFormItemText implements KFormItemInput {

  private final KTextArea textArea;

  public KFormItemText(KFormItemTextOptions options) {
    textArea = new KTextArea(options.getValue());
    textArea.setLineWrap(options.isLineWrap());
    textArea.setWrapStyleWord(options.isWrapStyleWord());
    // Always read-only. setInputEnable only changes the enabled look and never makes the area
    // editable.
    textArea.setEditable(false);
    if (options.isShowBorder()) {
      // The compound border draws the gray line outside the area's existing border, so the inner
      // padding is kept.
      textArea.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1), textArea.getBorder()));
    }
  }

  public KFormItemText(String value) {
    this(new KFormItemTextOptions().buildValue(value));
  }

  @Override
  public Object getValue() {
    return this.textArea.getText();
  }

  @Override
  public void setValue(Object value) {
    // A null value clears the text.
    this.textArea.setText(value == null ? "" : value.toString());
  }

  @Override
  public void onChangeValue(Consumer<Object> consumer) {
  }

  @Override
  public void setInputEnable(boolean enable) {
    this.textArea.setEnabled(enable);
  }

  @Override
  public void focusInput() {
  }

  @Override
  public void setErrorStyle(boolean isError) {
  }

  @Override
  public boolean isEmpty() {
    return StringUtils.isEmpty((CharSequence) this.getValue());
  }

  @Override
  public JComponent getComponent() {
    return this.textArea;
  }

}
