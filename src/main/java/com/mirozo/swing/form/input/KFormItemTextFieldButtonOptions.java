/*
 * Groups the settings for a text-field form item that has a button beside it. It adds four fields
 * on top of the inherited text-field settings: whether the button is shown, whether it may be
 * enabled, its caption, and the click callback. Each build method sets one value and returns this
 * same object, so calls can be chained.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textfield.KTextFieldFilter;

import java.util.List;
import java.util.function.Consumer;

import lombok.Data;

@Data
public class KFormItemTextFieldButtonOptions extends KFormItemTextFieldOptions {
    /**
     * 是否显示按钮
     */
    protected boolean showButton = true;
    /**
     * 按钮是否可用
     */
    protected boolean buttonCanEnable = true;
    /**
     * 按钮显示文本
     */
    protected String buttonText;
    /**
     * 按钮点击事件回调
     */
    protected Consumer<KFormItemTextFieldButton> clickCallback;

    /**
     * The override only narrows the return type, so a chain can continue with button-specific
     * builders; the cast holds only while the parent builder returns this object.
     */
    @Override
    public KFormItemTextFieldButtonOptions buildDefaultValue(String defaultValue) {
        return (KFormItemTextFieldButtonOptions) super.buildDefaultValue(defaultValue);
    }

    @Override
    public KFormItemTextFieldButtonOptions buildEnable(boolean enable) {
        return (KFormItemTextFieldButtonOptions) super.buildEnable(enable);
    }

    public KFormItemTextFieldButtonOptions buildButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public KFormItemTextFieldButtonOptions buildClickCallback(Consumer<KFormItemTextFieldButton> clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    /**
     * This assigns the inherited field directly instead of calling the parent builder, so no cast
     * is needed.
     */
    @Override
    public KFormItemTextFieldButtonOptions buildCharFilters(List<KTextFieldFilter> charFilters) {
        this.charFilters = charFilters;
        return this;
    }

    public KFormItemTextFieldButtonOptions buildShowButton(boolean showButton) {
        this.showButton = showButton;
        return this;
    }
}
