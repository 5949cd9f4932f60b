/*
 * Builds a vertical Swing form from labelled inputs, one row per item or several items side by
 * side, and tracks each item by a string key. The item, row and rowItem builders create columns
 * through createCol, which registers a FormItemObject and a change listener. item and row then
 * wrap the columns with createRow and stack them with addRow. Later calls look inputs up by key to
 * read or set values, enable or hide them, and run rule validation that writes messages into each
 * column's red error label. addRow must run in row order because each row is anchored to the one
 * added before it.
 */
package com.mirozo.swing.form;

import com.mirozo.swing.form.input.KFormItemCheckBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;

/**
 * SpringLayout panel whose preferred height grows as rows are appended; clearAll resets that
 * height to zero.
 */
public class KForm extends JPanel {

  private static final String LABEL_COLON = ":";

  private static final int DEFAULT_FORM_PADDING = 10;

  private Insets formInsets = new Insets(DEFAULT_FORM_PADDING, DEFAULT_FORM_PADDING, DEFAULT_FORM_PADDING,
      DEFAULT_FORM_PADDING);

  private int labelWidth = 80;

  /**
   * 标题标签和输入框之间的间距
   */
  private int LABEL_INPUT_MARGIN = 5;

  /**
   * 表单单项高度
   */
  private int itemHeight = 25;

  /**
   * 错误信息标签高度
   */
  private int errorLabelHeight = 13;

  /**
   * 行之间的垂直间距
   */
  private int rowMargin = 2;

  /**
   * 列之间的水平间距
   */
  private int colMargin = 10;

  /**
   * Rows in the order they were added; the last entry is the anchor for the next row's top edge.
   */
  private List<JComponent> formRows = new ArrayList<>();

  /**
   * Items by key, used for lookups and validation; a HashMap, so iteration order is not insertion
   * order.
   */
  private Map<String, FormItemObject> formItemObjectMap = new HashMap<>();

  /**
   * Listeners told about every item's value changes; each listener receives the key and the new
   * value.
   */
  private List<Consumer<KFormItemValue>> changeCallbacks = new ArrayList<>();

  /**
   * 对外部提供I18n解析方法
   */
  public static Function<String, String> i18nFun;

  public KForm() {
    init();
  }

  public KForm(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
    // The parameters come in left, top, right, bottom order, but Insets takes top, left, bottom,
    // right, so they are reordered here.
    formInsets = new Insets(topPadding, leftPadding, bottomPadding, rightPadding);
    init();
  }

  public KForm(Insets insets) {
    this.formInsets = insets;
    init();
  }

  private void init() {
    setLayout(new SpringLayout());
    setOpaque(false);
    // The empty border turns formInsets into padding, so rows anchored to the panel's edges start
    // inside it.
    setBorder(new EmptyBorder(formInsets));
  }

  /**
   * Counts each row at the default itemHeight plus errorLabelHeight; rowMargin and per-item
   * heights are not counted. With 10-pixel insets and 3 rows: 10 + 10 + 3 * (25 + 13) = 134.
   */
  public int getFormHeight() {
    return formInsets.top + formInsets.bottom + formRows.size() * (itemHeight + errorLabelHeight);
  }

  public void setLabelWidth(int labelWidth) {
    this.labelWidth = labelWidth;
  }

  public void setRowMargin(int rowMargin) {
    this.rowMargin = rowMargin;
  }

  public void clearAll() {
    removeAll();
    formRows.clear();
    formItemObjectMap.clear();
    hideItemMap.clear();

    // clear layout status
    Dimension dimension = this.getPreferredSize();
    // Zeroing the preferred height lets addRow's running total start again from an empty form.
    this.setPreferredSize(new Dimension(dimension.width, 0));
  }

  protected String getI18nStr(String key) {
    return i18nFun != null ? i18nFun.apply(key) : "";
  }

  private JComponent getLastRow() {
    return !formRows.isEmpty() ? formRows.get(formRows.size() - 1) : null;
  }

  private JLabel createItemLabel(String label, int labelWidth) {
    // A labelWidth of zero or less falls back to the form default, e.g. 0 gives 80. The 0 height
    // leaves the vertical size to the layout.
    int width = labelWidth > 0 ? labelWidth : this.labelWidth;
    // The colon is appended only to non-blank text, so "Name" becomes "Name:", while "" stays
    // empty.
    String colon = StringUtils.isNotBlank(label) ? LABEL_COLON : "";
    JLabel itemLabel = new JLabel(String.format("%s%s", label, colon));
    itemLabel.setPreferredSize(new Dimension(width, 0));
    return itemLabel;
  }

  private JPanel createInputWrapper(KFormItemInput formItemInput, int inputWidth) {
    JComponent itemInput = formItemInput.getComponent();

    JPanel wrapper = new JPanel(new SpringLayout());
    wrapper.setOpaque(false);
    // A positive width fixes the input wrapper's width. Otherwise no preferred size is set here.
    if (inputWidth > 0) {
      wrapper.setPreferredSize(new Dimension(inputWidth, 0));
    }
    wrapper.add(itemInput);

    SpringLayout sl = (SpringLayout) wrapper.getLayout();
    // Pinning all four edges makes the input fill the wrapper exactly.
    sl.putConstraint(SpringLayout.WEST, itemInput, 0, SpringLayout.WEST, wrapper);
    sl.putConstraint(SpringLayout.NORTH, itemInput, 0, SpringLayout.NORTH, wrapper);
    sl.putConstraint(SpringLayout.EAST, itemInput, 0, SpringLayout.EAST, wrapper);
    sl.putConstraint(SpringLayout.SOUTH, itemInput, 0, SpringLayout.SOUTH, wrapper);
    return wrapper;
  }

  private JPanel createLabelInputWrapper(JComponent itemLabel, KFormItemInput formItemInput, int inputWidth) {
    JPanel wrapper = new JPanel(new SpringLayout());
    wrapper.setOpaque(false);

    JPanel inputWrapper = createInputWrapper(formItemInput, inputWidth);

    SpringLayout sl = (SpringLayout) wrapper.getLayout();

    wrapper.add(inputWrapper);
    if (itemLabel != null) {
      wrapper.add(itemLabel);

      sl.putConstraint(SpringLayout.WEST, itemLabel, 0, SpringLayout.WEST, wrapper);
      sl.putConstraint(SpringLayout.NORTH, itemLabel, 0, SpringLayout.NORTH, wrapper);
      sl.putConstraint(SpringLayout.SOUTH, itemLabel, 0, SpringLayout.SOUTH, wrapper);

      // The input starts LABEL_INPUT_MARGIN pixels right of the label's east edge, so with an
      // 80-pixel label it begins at x = 85.
      sl.putConstraint(SpringLayout.WEST, inputWrapper, LABEL_INPUT_MARGIN, SpringLayout.EAST, itemLabel);
    } else {
      sl.putConstraint(SpringLayout.WEST, inputWrapper, 0, SpringLayout.WEST, wrapper);
    }
    sl.putConstraint(SpringLayout.NORTH, inputWrapper, 0, SpringLayout.NORTH, wrapper);
    sl.putConstraint(SpringLayout.SOUTH, inputWrapper, 0, SpringLayout.SOUTH, wrapper);
    // if inputWidth < 0, means fill full width
    if (inputWidth < 0) {
      sl.putConstraint(SpringLayout.EAST, inputWrapper, 0, SpringLayout.EAST, wrapper);
    }

    return wrapper;
  }

  private JLabel createErrorMsgLabel(String errorMsg, int inputWidth) {
    JLabel label = new JLabel(errorMsg);
    label.setForeground(Color.red);
    label.setPreferredSize(new Dimension(inputWidth, errorLabelHeight));
    return label;
  }

  private JComponent createCol(String key, JComponent itemLabel, String labelText, KFormItemInput itemInput,
      KFormItemOption itemOption) {
    int inputWidth = itemOption.getInputWidth();

    JPanel formItem = new JPanel(new SpringLayout());
    // Each column is named after its key, e.g. "KFormItememail".
    formItem.setName("KFormItem" + key);
    formItem.setOpaque(false);

    JPanel labelInputWrapper = createLabelInputWrapper(itemLabel, itemInput, inputWidth);
    JLabel errorLabel = createErrorMsgLabel("", inputWidth);

    formItem.add(labelInputWrapper);
    formItem.add(errorLabel);

    SpringLayout sl = (SpringLayout) formItem.getLayout();

    sl.putConstraint(SpringLayout.WEST, labelInputWrapper, 0, SpringLayout.WEST, formItem);
    sl.putConstraint(SpringLayout.NORTH, labelInputWrapper, 0, SpringLayout.NORTH, formItem);
    sl.putConstraint(SpringLayout.EAST, labelInputWrapper, 0, SpringLayout.EAST, formItem);
    // The label and input area ends where the error label starts, so the error line always sits
    // under the input within the same column.
    sl.putConstraint(SpringLayout.SOUTH, labelInputWrapper, 0, SpringLayout.NORTH, errorLabel);

    // Shifts the error text right by the label width plus the margin (80 + 5 = 85 by default), so
    // it lines up with the input rather than with the label.
    int pad = itemLabel != null ? itemLabel.getPreferredSize().width + LABEL_INPUT_MARGIN : 0;
    sl.putConstraint(SpringLayout.WEST, errorLabel, pad, SpringLayout.WEST, formItem);
    sl.putConstraint(SpringLayout.SOUTH, errorLabel, 0, SpringLayout.SOUTH, formItem);
    // if inputWidth < 0, means fill full width
    if (inputWidth < 0) {
      sl.putConstraint(SpringLayout.EAST, errorLabel, 0, SpringLayout.EAST, formItem);
    }

    addItemObject(key, new FormItemObject(formItem, itemLabel, labelText, itemInput, itemOption, errorLabel));

    return formItem;
  }

  private void addItemObject(final String key, FormItemObject itemObject) {
    KFormItemInput itemInput = itemObject.getItemInput();
    // When the value changes to something non-empty, any shown error is cleared, and then every
    // registered listener is told the key and value; null listeners are skipped.
    itemInput.onChangeValue(value -> {
      if (!itemInput.isEmpty()) {
        hideError(itemObject);
      }
      for (Consumer<KFormItemValue> changeCallback : changeCallbacks) {
        if (changeCallback != null) {
          changeCallback.accept(new KFormItemValue(key, value));
        }
      }
    });
    // Reusing a key replaces the map entry, but the listener attached to the earlier input stays
    // in place.
    formItemObjectMap.put(key, itemObject);
  }

  private JComponent createRow(double[] columnWeights, KFormItemOption option, JComponent... cols) {
    JPanel row = new JPanel();
    row.setName("KFormRow");
    row.setOpaque(false);
    GridBagLayout gbl = new GridBagLayout();
    // The two zero column widths and the single zero row height are GridBagLayout minimums; the
    // actual sizes come from the weights and fill.
    gbl.columnWidths = new int[] { 0, 0 };

    if (columnWeights != null) {
      gbl.columnWeights = columnWeights;
    }
    gbl.rowHeights = new int[] { 0 };

    // The height comes from the option's itemHeight when it is positive, otherwise from the
    // default. For example, 30 gives a row height of 30 + 13 = 43.
    int rowHeight = itemHeight;
    if (option != null && option.getItemHeight() > 0) {
      rowHeight = option.getItemHeight();
    }

    row.setLayout(gbl);
    row.setPreferredSize(new Dimension(0, rowHeight + errorLabelHeight));

    for (int i = 0; i < cols.length; i++) {
      JComponent col = cols[i];
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridx = i;
      gbc.gridy = 0;
      gbc.weighty = 1.0;
      // With no weights, every column gets weight 1.0 and they share the width equally. With
      // weights, gbl.columnWeights divides the width in those proportions instead.
      if (columnWeights == null) {
        gbc.weightx = 1.0;
      }
      // Every column but the last gets a right gap of colMargin, so a three-column row has two
      // 10-pixel gaps.
      if (cols.length > 1 && i < cols.length - 1) {
        gbc.insets = new Insets(0, 0, 0, colMargin);
      }
      row.add(col, gbc);
    }
    return row;
  }

  private void addRow(JComponent row) {
    this.add(row);

    // The preferred height is a running sum of row heights; rowMargin gaps are not added.
    Dimension dimension = this.getPreferredSize();
    int height = dimension.height + row.getPreferredSize().height;
    this.setPreferredSize(new Dimension(dimension.width, height));

    SpringLayout formLayout = (SpringLayout) this.getLayout();
    // This is read before formRows.add below, so it returns the previous row. The first row is
    // pinned to the panel's top instead.
    JComponent lastRow = getLastRow();
    if (lastRow != null) {
      formLayout.putConstraint(SpringLayout.NORTH, row, rowMargin, SpringLayout.SOUTH, lastRow);
    } else {
      formLayout.putConstraint(SpringLayout.NORTH, row, 0, SpringLayout.NORTH, this);
    }
    formLayout.putConstraint(SpringLayout.WEST, row, 0, SpringLayout.WEST, this);
    formLayout.putConstraint(SpringLayout.EAST, row, 0, SpringLayout.EAST, this);

    formRows.add(row);
  }

  public JCheckBox checkboxLabel(String key, Boolean defaultValue) {
    String label = key != null ? getI18nStr(key) : null;
    return checkboxLabel(key, label, defaultValue, labelWidth);
  }

  public JCheckBox checkboxLabel(String key, String label, Boolean defaultValue) {
    return checkboxLabel(key, label, defaultValue, labelWidth);
  }

  public JCheckBox checkboxLabel(String key, String label, Boolean defaultValue, int labelWidth) {
    // The colon is always appended here, unlike createItemLabel, which skips it for blank text.
    KFormItemCheckBox checkbox = new KFormItemCheckBox(String.format("%s%s", label, LABEL_COLON), defaultValue);
    // The fixed width also serves as the error label offset when this checkbox is passed as the
    // label to item or rowItem.
    checkbox.setPreferredSize(new Dimension(labelWidth, 0));

    // The checkbox is both its own column and its own input, with no error label, so hideError
    // does nothing for this key.
    addItemObject(key, new FormItemObject(checkbox, null, "", checkbox, new KFormItemOption(), null));
    return checkbox;
  }

  /**
   * 不存在对齐情况
   */
  public JComponent item(String key, JCheckBox label, KFormItemInput itemInput) {
    return item(key, label, itemInput, new KFormItemOption());
  }

  public JComponent item(String key, JCheckBox label, KFormItemInput itemInput, KFormItemOption itemOption) {
    JComponent col = createCol(key, label, label.getText(), itemInput, itemOption);

    JComponent row = createRow(null, itemOption, col);
    addRow(row);
    return row;
  }

  public JComponent item(String key, KFormItemInput itemInput) {
    return item(key, itemInput, new KFormItemOption());
  }

  public JComponent item(String key, KFormItemInput itemInput, KFormItemOption itemOption) {
    // With a null key there is no label text, and the item is built without a label component.
    String label = key != null ? getI18nStr(key) : null;
    return item(key, label, itemInput, itemOption);
  }

  /**
   * 默认使用Label标签及本地字符串
   */
  public JComponent item(String key, KFormItemInput itemInput, boolean isRequire) {
    return item(key, itemInput, KFormItemOption.requiredItemOption(isRequire));
  }

  public JComponent item(String key, String label, KFormItemInput itemInput) {
    // Sets the form's current labelWidth explicitly on a new option.
    KFormItemOption itemOption = new KFormItemOption().setLabelWidth(labelWidth);
    return item(key, label, itemInput, itemOption);
  }

  public JComponent item(String key, String label, KFormItemInput itemInput, boolean isRequire) {
    return item(key, label, itemInput, KFormItemOption.requiredItemOption(isRequire));
  }

  public JComponent item(String key, String label, KFormItemInput itemInput, KFormItemOption itemOption) {
    // Any non-null label, even a blank one, creates a label component, so a blank label still
    // takes up the label width.
    JLabel itemLabel = label != null ? createItemLabel(label, itemOption.getLabelWidth()) : null;

    JComponent col = createCol(key, itemLabel, label, itemInput, itemOption);

    JComponent row = createRow(null, itemOption, col);
    addRow(row);
    return row;
  }

  /**
   * 同行按列权重展示多item
   */
  public JComponent row(double[] columnWeights, JComponent... cols) {
    JComponent row = createRow(columnWeights, null, cols);
    addRow(row);
    return row;
  }

  /**
   * 同行等列展示多item
   */
  public JComponent row(JComponent... cols) {
    JComponent row = createRow(null, null, cols);
    addRow(row);
    return row;
  }

  /**
   * Returns a column that is not yet in a row; pass it to row(...) to place it.
   */
  public JComponent rowItemWithoutLabel(String key, KFormItemInput itemInput) {
    return createCol(key, null, "", itemInput, new KFormItemOption());
  }

  /**
   * 自动对齐
   */
  public JComponent rowItem(String key, KFormItemInput itemInput) {
    return rowItem(key, itemInput, new KFormItemOption());
  }

  public JComponent rowItem(String key, KFormItemInput itemInput, boolean isRequire) {
    return rowItem(key, itemInput, KFormItemOption.requiredItemOption(isRequire));
  }

  public JComponent rowItem(String key, KFormItemInput itemInput, KFormItemOption itemOption) {
    String label = getI18nStr(key);
    return rowItem(key, label, itemInput, itemOption);
  }

  public JComponent rowItem(String key, String label, KFormItemInput itemInput) {
    return rowItem(key, label, itemInput, new KFormItemOption());
  }

  public JComponent rowItem(String key, String label, KFormItemInput itemInput, KFormItemOption itemOption) {
    // Blank text gives no label component. The stored label text is "", so a default required
    // message names no field.
    JLabel itemLabel = StringUtils.isNotBlank(label) ? createItemLabel(label, itemOption.getLabelWidth()) : null;
    return createCol(key, itemLabel, "", itemInput, itemOption);
  }

  public JComponent rowItem(String key, JCheckBox label, KFormItemInput itemInput) {
    return rowItem(key, label, itemInput, new KFormItemOption());
  }

  public JComponent rowItem(String key, JCheckBox label, KFormItemInput itemInput, KFormItemOption itemOption) {
    return createCol(key, label, label.getText(), itemInput, itemOption);
  }

  public Object getItemInputValue(String key) {
    FormItemObject itemObject = formItemObjectMap.get(key);
    if (itemObject == null) {
      return null;
    }
    KFormItemInput itemInput = itemObject.getItemInput();
    if (itemInput == null) {
      return null;
    }
    return itemInput.getValue();
  }

  public String getItemInputStringValue(String key) {
    return (String) getItemInputValue(key);
  }

  public Integer getItemInputIntValue(String key) {
    String val = (String) getItemInputValue(key);
    // Integer.parseInt throws NumberFormatException for null or non-numeric text.
    return Integer.parseInt(val);
  }

  public String getItemInputPureText(String key) {
    String value = (String) getItemInputValue(key);
    // Removes every whitespace run, e.g. " 12 34\n" becomes "1234".
    return value.replaceAll("\\s+", "");
  }

  public KFormItemInput getItemInput(String key) {
    FormItemObject itemObject = formItemObjectMap.get(key);
    return itemObject != null ? itemObject.getItemInput() : null;
  }

  public Boolean getItemInputBoolValue(String key) {
    return getItemInputBoolValue(key, false);
  }

  public Boolean getItemInputBoolValue(String key, boolean defaultIfNull) {
    Object value = getItemInputValue(key);
    // Unboxing assumes that the input's value is a Boolean.
    return value != null ? (boolean) value : defaultIfNull;
  }

  public void setItemInputValue(String key, Object value) {
    if (this.containsItem(key)) {
      FormItemObject itemObject = formItemObjectMap.get(key);
      if (itemObject != null) {
        KFormItemInput itemInput = itemObject.getItemInput();
        // setValue is skipped when the current value already equals the new one.
        if (itemInput != null && !itemInput.getValue().equals(value)) {
          itemInput.setValue(value);
        }
      }
    }
  }

  public void setItemLabel(String key, String label) {
    if (this.containsItem(key)) {
      FormItemObject itemObject = formItemObjectMap.get(key);
      if (itemObject != null) {
        JComponent labelComp = itemObject.getItemLabelComp();
        if (labelComp instanceof JLabel) {
          ((JLabel) labelComp).setText(label);
        } else if (labelComp instanceof JCheckBox) {
          ((JCheckBox) labelComp).setText(label);
        }
      }
    }
  }

  public void setItemInputEnable(String key, boolean enabled) {
    FormItemObject itemObject = formItemObjectMap.get(key);
    KFormItemInput itemInput = itemObject != null ? itemObject.getItemInput() : null;
    if (itemInput != null) {
      itemInput.setInputEnable(enabled);
      // A disabled input cannot be corrected, so any error shown for it is cleared as well.
      if (!enabled) {
        hideError(itemObject);
      }
    }
  }

  public void setItemsEnable(boolean enable) {
    for (String key : formItemObjectMap.keySet()) {
      setItemInputEnable(key, enable);
    }
  }

  private void showError(FormItemObject formItemObject, String errorText) {
    formItemObject.getErrorLabel().setText(errorText);
    formItemObject.getItemInput().setErrorStyle(true);
  }

  private void hideError(FormItemObject formItemObject) {
    JLabel errorLabel = formItemObject.getErrorLabel();
    if (null != errorLabel) {
      errorLabel.setText("");
      formItemObject.getItemInput().setErrorStyle(false);
    }
  }

  private void validateItemObject(String key, FormItemObject itemObject,
      List<KFormValidateResult.ErrorItem> errorItems) {
    KFormItemInput itemInput = itemObject.getItemInput();
    Object value = getItemInputValue(key);
    KFormItemOption itemOption = itemObject.getItemOption();

    // Rules run in list order and the first failure stops the loop, so only one message is shown.
    // A required rule whose input is non-empty falls through to that same rule's validators. This
    // method never hides errors; they clear on a non-empty change or through clearErrors.
    for (KFormItemRule rule : itemOption.getRules()) {
      if (rule.isRequired() && itemInput.isEmpty()) {
        // non-blank error
        String errorText = StringUtils.isNotBlank(rule.getMessage()) ? rule.getMessage()
            : String.format("%s %s",
                itemObject.getItemLabel(), getI18nStr("COMMON.ERROR.NOT_BLANK"));
        showError(itemObject, errorText);
        errorItems.add(new KFormValidateResult.ErrorItem(key, itemObject.getItemLabel(), value, errorText));
        break;
      } else if (rule.getSimpleValidator() != null && !rule.getSimpleValidator().apply(value)) {
        String errorText = rule.getMessage();
        showError(itemObject, errorText);
        errorItems.add(new KFormValidateResult.ErrorItem(key, itemObject.getItemLabel(), value, errorText));
        break;
      } else if (rule.getValidator() != null) {
        KFormItemRule.ValidatorResult validResult = rule.getValidator().apply(value);
        if (!validResult.isSuccess()) {
          String errorText = validResult.getMessage();
          showError(itemObject, errorText);
          errorItems.add(new KFormValidateResult.ErrorItem(key, itemObject.getItemLabel(), value, errorText));
          break;
        }
      }
    }
  }

  public KFormValidateResult validateForm() {
    List<KFormValidateResult.ErrorItem> errorItems = new ArrayList<>();

    // Every registered key is checked, including checkbox-label items. The order of error items
    // follows HashMap iteration order.
    for (Map.Entry<String, FormItemObject> entry : formItemObjectMap.entrySet()) {
      validateItemObject(entry.getKey(), entry.getValue(), errorItems);
    }

    return new KFormValidateResult(errorItems.isEmpty(), errorItems);
  }

  public KFormValidateResult validateFormExcludeKeys(List<String> keys) {
    List<KFormValidateResult.ErrorItem> errorItems = new ArrayList<>();

    for (Map.Entry<String, FormItemObject> entry : formItemObjectMap.entrySet()) {
      // Keys listed in keys are skipped entirely, and their existing error state is left as it is.
      if (!keys.contains(entry.getKey())) {
        validateItemObject(entry.getKey(), entry.getValue(), errorItems);
      }
    }

    return new KFormValidateResult(errorItems.isEmpty(), errorItems);
  }

  public KFormValidateResult validateItem(String key) {
    List<KFormValidateResult.ErrorItem> errorItems = new ArrayList<>();

    validateItemObject(key, formItemObjectMap.get(key), errorItems);

    return new KFormValidateResult(errorItems.isEmpty(), errorItems);
  }

  public boolean containsItem(String key) {
    return formItemObjectMap.get(key) != null;
  }

  public void clearAllErrors() {
    for (Map.Entry<String, FormItemObject> entry : formItemObjectMap.entrySet()) {
      hideError(entry.getValue());
    }
  }

  public void clearErrors(String... keys) {
    Arrays.asList(keys).forEach(key -> hideError(formItemObjectMap.get(key)));
  }

  /**
   * 值变更回调返回的是改变的Item
   */
  public void onChangedValues(Consumer<KFormItemValue> consumer) {
    changeCallbacks.add(consumer);
  }

  /**
   * Sizes saved for hidden keys, so showItem can restore them; each entry means that the key is
   * hidden right now.
   */
  private Map<String, HideItem> hideItemMap = new HashMap<>();

  public void hideItem(String key) {
    // Hiding twice returns early, so the saved sizes are never overwritten with the zeroed ones.
    if (hideItemMap.containsKey(key)) {
      return;
    }
    FormItemObject itemObject = formItemObjectMap.get(key);
    if (itemObject != null) {
      JComponent col = itemObject.getColComp();

      // The parent is the GridBag row; a column built by rowItem has no parent until it is placed
      // with row(...).
      Container row = col.getParent();

      Dimension hideSize = new Dimension(0, 0);
      // 行内多于1个组件时隐藏列, 否则隐藏整行
      int subCompCount = row.getComponentCount();
      // In a two-column row only the column collapses, so the other column can take its space. A
      // single-column row collapses as a whole, and the form's SpringLayout pulls the next row up
      // by that height.
      if (subCompCount > 1) {
        // The snapshot is taken before the sizes are zeroed; the order matters, because HideItem
        // reads the current sizes.
        hideItemMap.put(key, new HideItem(col));
        col.setVisible(false);
        col.setPreferredSize(hideSize);
        col.setMaximumSize(hideSize);
        col.setMinimumSize(hideSize);
      } else {
        hideItemMap.put(key, new HideItem(row));
        row.setVisible(false);
        row.setPreferredSize(hideSize);
        row.setMaximumSize(hideSize);
        row.setMinimumSize(hideSize);
      }
    }
  }

  public void hideItems(String... keys) {
    Arrays.asList(keys).forEach(key -> hideItem(key));
  }

  public void showItem(String key) {
    HideItem hideItem = hideItemMap.get(key);
    if (hideItem != null) {
      Container hideComp = hideItem.getHideComp();
      // Restores the saved sizes before the component becomes visible again, then forgets the key
      // so it can be hidden again later.
      hideComp.setMaximumSize(hideItem.getMaximumSize());
      hideComp.setMinimumSize(hideItem.getMinimumSize());
      hideComp.setPreferredSize(hideItem.getPreferredSize());
      hideComp.setVisible(true);
      hideItemMap.remove(key);
    }
  }

  public void showItems(String... keys) {
    Arrays.asList(keys).forEach(key -> showItem(key));
  }

  /**
   * Everything kept per key: the column panel, the label component and its text, the input, the
   * option holding the rules, and the error label (null for checkbox-label items).
   */
  private static class FormItemObject {

    private JComponent colComp;
    private String itemLabel;
    private JComponent itemLabelComp;
    private KFormItemOption itemOption;
    private KFormItemInput itemInput;
    private JLabel errorLabel;

    public FormItemObject(JComponent colComp, JComponent itemLabelComp, String itemLabel, KFormItemInput itemInput,
        KFormItemOption itemOption, JLabel errorLabel) {
      this.colComp = colComp;
      this.itemLabelComp = itemLabelComp;
      this.itemLabel = itemLabel;
      this.itemOption = itemOption;
      this.itemInput = itemInput;
      this.errorLabel = errorLabel;
    }

    public JComponent getColComp() {
      return colComp;
    }

    public String getItemLabel() {
      return itemLabel;
    }

    public JComponent getItemLabelComp() {
      return itemLabelComp;
    }

    public KFormItemOption getItemOption() {
      return itemOption;
    }

    public KFormItemInput getItemInput() {
      return itemInput;
    }

    public JLabel getErrorLabel() {
      return errorLabel;
    }
  }

  /**
   * Snapshot of a column's or row's preferred, maximum and minimum sizes, taken before hideItem
   * zeroes them.
   */
  private static class HideItem {

    private Container hideComp;
    private Dimension preferredSize;
    private Dimension maximumSize;
    private Dimension minimumSize;

    public HideItem(Container hideComp) {
      this.hideComp = hideComp;
      this.preferredSize = hideComp.getPreferredSize();
      this.maximumSize = hideComp.getMaximumSize();
      this.minimumSize = hideComp.getMinimumSize();
    }

    public Container getHideComp() {
      return hideComp;
    }

    public Dimension getPreferredSize() {
      return preferredSize;
    }

    public Dimension getMaximumSize() {
      return maximumSize;
    }

    public Dimension getMinimumSize() {
      return minimumSize;
    }
  }
}
