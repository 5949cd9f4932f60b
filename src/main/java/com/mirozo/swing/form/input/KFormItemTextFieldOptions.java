/*
 * Holds the settings for a text field form item: its initial text, enabled state, width and
 * height, and the filters that limit input. Each build method sets one field and returns the same
 * instance, so settings can be chained; @Data adds plain getters and setters next to them.
 */
package com.mirozo.swing.form.input;

import com.mirozo.swing.textfield.KTextFieldFilter;

import lombok.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Description:文本框表单项的option对象
 * </p>
 */
@Data
public class KFormItemTextFieldOptions {
    /**
     * 文本框默认值
     */
    protected String defaultValue = "";
    /**
     * 文本框是否可以用
     */
    protected boolean enable = true;
    /**
     * 文本框宽度
     */
    protected int textFieldWidth = 100;
    /**
     * 文本框高度
     */
    protected int textFieldHeight = 30;

    /**
     * 输入限制
     */
    protected List<KTextFieldFilter> charFilters = new ArrayList<>();

    public List<KTextFieldFilter> getCharFilters() {
        // Replaces the generated getter so that a null list, for example after
        // buildCharFilters(null), comes back as an empty immutable list and callers can iterate
        // without a null check.
        return charFilters != null ? charFilters : Collections.emptyList();
    }

    /**
     * 设置文本框的默认值
     *
     * @param defaultValue
     * @return
     */
    public KFormItemTextFieldOptions buildDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * 设置组件是否enable
     *
     * @param enable
     * @return
     */
    public KFormItemTextFieldOptions buildEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * 设置文本框的宽度
     *
     * @param width
     * @return
     */
    public KFormItemTextFieldOptions buildWidth(int width) {
        this.textFieldWidth = width;
        return this;
    }

    /**
     * 设置文本框的输入限制
     *
     * @param charFilters
     * @return
     *
     */
    public KFormItemTextFieldOptions buildCharFilters(List<KTextFieldFilter> charFilters) {
        // The caller's list is stored by reference, so later changes to it are visible through
        // these options.
        this.charFilters = charFilters;
        return this;
    }
}
