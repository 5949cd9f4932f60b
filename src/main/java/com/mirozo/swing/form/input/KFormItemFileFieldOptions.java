/*
 * Holds the settings for a file field on top of the text-field-and-button settings: selection
 * mode, start directory, chooser title and description, and accepted extensions. Lombok @Data
 * generates the plain accessors, and the build methods set one field and return this, so calls can
 * be chained. The constructor fills the button text and the chooser title from the i18n bundle.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.UIResourceBundleUtils;

import javax.swing.JFileChooser;

import lombok.Data;

@Data
public class KFormItemFileFieldOptions extends KFormItemTextFieldButtonOptions {

  /**
   * Passed to JFileChooser.setFileSelectionMode, so it must be one of JFileChooser's mode
   * constants.
   */
  private int selectionMode = JFileChooser.FILES_AND_DIRECTORIES;

  private String defaultDir = "";

  private String chooserTitle;

  private String chooserDescription = "";

  private String[] extNames = new String[0];

  public KFormItemFileFieldOptions() {
    this.buttonText = UIResourceBundleUtils.getI18nStr("BUTTON.TEXT.SELECT");
    this.chooserTitle = UIResourceBundleUtils.getI18nStr("FILE_CHOOSER.TITLE");
  }

  /**
   * Replaces the generated getter so that callers, including the chooser filter, never see null
   * even after buildExtNames(null).
   */
  public String[] getExtNames() {
    return this.extNames != null ? this.extNames : new String[0];
  }

  /**
   * The narrowed return type keeps chains such as buildDefaultValue(v).buildExtNames(e) typed as
   * these options.
   */
  @Override
  public KFormItemFileFieldOptions buildDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }

  public KFormItemFileFieldOptions buildExtNames(String[] extNames) {
    this.extNames = extNames;
    return this;
  }

  public KFormItemFileFieldOptions buildSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
    return this;
  }

  public KFormItemFileFieldOptions buildTextFiledEnable(boolean enable) {
    this.enable = enable;
    return this;
  }

  /**
   * When false, KFormItemTextFieldButton keeps the button enabled and clickable whatever the
   * enable flag says.
   */
  public KFormItemFileFieldOptions buildButtonCanEnable(boolean enable) {
    this.buttonCanEnable = enable;
    return this;
  }

  @Override
  public KFormItemFileFieldOptions buildButtonText(String buttonText) {
    this.buttonText = buttonText;
    return this;
  }

  public KFormItemFileFieldOptions buildDefaultDir(String defaultDir) {
    this.defaultDir = defaultDir;
    return this;
  }

}
