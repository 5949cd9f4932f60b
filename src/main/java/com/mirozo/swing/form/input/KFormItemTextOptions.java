/*
 * Holds display settings for a text form item: its text, whether it has a border, and how it wraps
 * (line wrap on and word wrap off by default). Each build method sets one value and returns this
 * so calls can be chained.
 */
package com.mirozo.swing.form.input;

import lombok.Data;

@Data
public class KFormItemTextOptions {
    /**
     * 文本
     */
    private String value = "";
    /**
     * 是否有边框
     */
    private boolean showBorder = false;

    /**
     * 是否按照单词换行
     */
    private boolean wrapStyleWord = false;

    public KFormItemTextOptions buildValue(String value) {
        this.value = value;
        return this;
    }

    public KFormItemTextOptions buildShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    public KFormItemTextOptions buildWrapStyleWord(boolean wrapStyleWord) {
        this.wrapStyleWord = wrapStyleWord;
        return this;
    }

    /**
     * 是否换行
     */
    private boolean lineWrap = true;

}
