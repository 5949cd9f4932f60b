/*
 * Adapts a KRadio group to the form input interface. The value is the selected item's value
 * string, and emptiness means nothing is selected. getComponent returns the KRadio itself rather
 * than this panel.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.radio.KRadio;
import com.mirozo.swing.radio.KRadioItem;
import com.mirozo.swing.radio.KRadioOptions;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class KFormItemRadio extends JPanel implements KFormItemInput {

  private final KRadio radio;

  public KFormItemRadio(KRadioItem... radioItems) {
    this.radio = new KRadio(radioItems);
  }

  public KFormItemRadio(String defaultValue, KRadioItem... radioItems) {
    this.radio = new KRadio(defaultValue, radioItems);
  }

  public KFormItemRadio(KRadioOptions options) {
    this.radio = new KRadio(options);
  }

  @Override
  public String getValue() {
    KRadioItem radioItem = this.radio.getSelectedItem();
    // Returns "" when nothing is selected, so callers never receive null for an unselected group.
    return radioItem != null ? radioItem.getValue() : "";
  }

  @Override
  public void setValue(Object value) {
    // Non-String values throw ClassCastException.
    this.radio.setValue((String) value);
  }

  @Override
  public void onChangeValue(Consumer<Object> consumer) {
    // The method reference adapts the consumer to whatever callback type KRadio.onChangeValue
    // takes.
    this.radio.onChangeValue(consumer::accept);
  }

  @Override
  public void setInputEnable(boolean enable) {
    this.radio.setEnable(enable);
  }

  @Override
  public void focusInput() {

  }

  @Override
  public void setErrorStyle(boolean isError) {
    // When there is no error, a null border removes the border completely.
    Border border = isError ? new LineBorder(Color.red, 1) : null;
    this.radio.setBorder(border);
  }

  @Override
  public boolean isEmpty() {
    // Checks the selection, not the value text, so selecting an item whose value is "" still
    // counts as filled.
    return this.radio.getSelectedItem() == null;
  }

  @Override
  public JComponent getComponent() {
    return this.radio;
  }

}
