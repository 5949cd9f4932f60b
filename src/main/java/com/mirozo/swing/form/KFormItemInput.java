/*
 * Lets the form read and set an input's value, hear its changes, enable it, mark errors, and place
 * its component.
 */
package com.mirozo.swing.form;

import java.util.function.Consumer;

import javax.swing.JComponent;

public interface KFormItemInput {

  Object getValue();

  void setValue(Object value);

  void onChangeValue(Consumer<Object> callback);

  void setInputEnable(boolean enable);

  void focusInput();

  void setErrorStyle(boolean error);

  boolean isEmpty();

  JComponent getComponent();
}
