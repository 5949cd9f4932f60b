/*
 * Collects the layout sizes and validation rules for one form item, set through chained setters
 * that each return the same instance. The sizes stay at -1 until a setter runs. The rule list
 * starts empty, grows through addRule or addRules, and is emptied by clearRules.
 * requiredItemOption is a shortcut that gives an option holding a single required-flag rule.
 */
package com.mirozo.swing.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表单项的配置
 */
public class KFormItemOption {

    // 标签宽度
    private int labelWidth = -1;

    // 输入框的宽度
    private int inputWidth = -1;

    // 表单项的高度
    private int itemHeight = -1;


    // 规则校验
    private List<KFormItemRule> rules;


    public KFormItemOption() {
        // The list is created here so that addRule and getRules never meet null.
        this.rules = new ArrayList<>();
    }

    /**
     * 设置标签宽度
     * @param labelWidth 标签宽度
     * @return KFormItemOption
     */
    public KFormItemOption setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
        return this;
    }

    /**
     * 设置表单项高度
     * @param itemHeight 高度
     * @return KFormItemOption
     */
    public KFormItemOption setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    /**
     * 设置输入框的宽度
     * @param inputWidth 宽度
     * @return KFormItemOption
     */
    public KFormItemOption setInputWidth(int inputWidth) {
        this.inputWidth = inputWidth;
        return this;
    }

    public KFormItemOption addRule(KFormItemRule itemRule) {
        this.rules.add(itemRule);
        return this;
    }

    public KFormItemOption addRules(KFormItemRule... itemRules) {
        this.rules.addAll(Arrays.asList(itemRules));
        return this;
    }

    public KFormItemOption clearRules() {
        this.rules.clear();
        return this;
    }

    /**
     * 生成必输
     * @param isRequired 是否必输
     * @return KFormItemOption
     */
    public static KFormItemOption requiredItemOption(boolean isRequired) {
        // Passing false still adds a rule, one whose required flag is off, so getRules returns one
        // entry either way.
        return new KFormItemOption().addRule(new KFormItemRule(isRequired, ""));
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    /**
     * Returns the live list, so a caller's changes to it show up in this option.
     */
    public List<KFormItemRule> getRules() {
        return rules;
    }
}
