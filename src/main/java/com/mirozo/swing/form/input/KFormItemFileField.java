/*
 * Combines a text field with a button that opens a file chooser and writes the chosen path into
 * the field. The constructor builds one JFileChooser, which every click reuses, and routes the
 * parent's button click to openChooser through the options' click callback. The chooser's filter
 * reads the extensions from the options on each accept call, so a later buildExtNames on the same
 * options still takes effect.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.form.KFormItemInput;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class KFormItemFileField extends KFormItemTextFieldButton implements KFormItemInput {

  private JFileChooser fileChooser;
  private KFormItemFileFieldOptions options;

  public KFormItemFileField(KFormItemFileFieldOptions options) {
    super(options);
    this.options = options;
    // createFileChooser reads this.options, so this call must come after the assignment above.
    fileChooser = createFileChooser();
    // 打开文件选择器
    super.setClickCallback(item -> openChooser());
  }

  public KFormItemFileField(String value) {
    this(new KFormItemFileFieldOptions().buildDefaultValue(value));
  }

  public KFormItemFileField(String[] extNames) {
    this(new KFormItemFileFieldOptions().buildExtNames(extNames));
  }

  public KFormItemFileField(String value, String[] extNames) {
    this(new KFormItemFileFieldOptions().buildDefaultValue(value).buildExtNames(extNames));
  }

  private void openChooser() {
    // Cancelling or closing the dialog returns something other than APPROVE_OPTION, which leaves
    // the field's current text unchanged.
    int result = fileChooser.showDialog(null, options.getChooserTitle());
    if (result == JFileChooser.APPROVE_OPTION) {
      String filePath = fileChooser.getSelectedFile().getPath();
      this.textField.setValue(filePath);
    }
  }

  private JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser(options.getDefaultDir());
    fileChooser.setFileSelectionMode(options.getSelectionMode());
    FileFilter filter = new FileFilter() {
      @Override
      public boolean accept(File f) {
        String[] extNames = KFormItemFileField.this.options.getExtNames();
        // An empty extension list (the default, or null, because getExtNames never returns null)
        // makes the filter accept every file.
        if (extNames.length > 0) {
          // Directories always pass so the user can browse into them. Matching ignores case and
          // requires the dot: extName "SQL" accepts "a.sql" and "b.Sql" but rejects "notsql".
          return f.isDirectory() || Arrays.stream(extNames).anyMatch(extName -> f.getName().toLowerCase().endsWith("." + extName.toLowerCase()));
        }
        return true;
      }

      @Override
      public String getDescription() {
        return KFormItemFileField.this.options.getChooserDescription();
      }
    };
    fileChooser.setFileFilter(filter);
    return fileChooser;
  }

}
