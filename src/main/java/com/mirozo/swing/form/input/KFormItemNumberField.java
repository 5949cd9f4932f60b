/*
 * Builds a text field that accepts digits only and no spaces, by passing character filters to the
 * parent text field. An optional min and max add a range filter as well.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.Arrays;

public class KFormItemNumberField extends KFormItemTextField {

  public KFormItemNumberField() {
    super(buildCommonOptions());
  }

  public KFormItemNumberField(String value) {
    super(buildCommonOptions().buildDefaultValue(value));
  }

  public KFormItemNumberField(String value, boolean enable) {
    super(buildCommonOptions().buildDefaultValue(value).buildEnable(enable));
  }

  /**
   * Each call creates new options, so instances never share a filter list.
   */
  private static KFormItemTextFieldOptions buildCommonOptions() {
    return new KFormItemTextFieldOptions().buildCharFilters(Arrays.asList(KTextFieldFilter.numberFilter(), KTextFieldFilter.notSpaceFilter()));
  }

  private static KFormItemTextFieldOptions buildCommonOptions(int min, int max) {
    // Adds numberRangeFilter(min, max) after the digit and no-space filters.
    return new KFormItemTextFieldOptions().buildCharFilters(Arrays.asList(KTextFieldFilter.numberFilter(), KTextFieldFilter.notSpaceFilter(), KTextFieldFilter.numberRangeFilter(min, max)));
  }

  public KFormItemNumberField(int min, int max) {
    super(buildCommonOptions(min, max));
  }

}
