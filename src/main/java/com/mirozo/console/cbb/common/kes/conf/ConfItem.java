/*
 * Holds one configuration setting: its name, current and default values, an optional unit suffix,
 * display metadata, and the rules for writing it as a "name = value" line. The parser fills in the
 * default value, default unit and quote flag, while callers set the current value. getRealValue
 * merges the two and toString renders the line used by the file updater. Identity is by name
 * alone.
 */
package com.mirozo.console.cbb.common.kes.conf;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置项
 *
 */
public class ConfItem {

    /**
     * 配置项的名字
     */
    private String name;

    /**
     * 配置项的默认值
     */
    private Object defaultValue;

    /**
     * 配置项当前的值
     */
    private Object value;

    /**
     * 配置项的分类，如连接、安全
     */
    private String category;

    /**
     * 配置项的类型，如布尔、枚举
     */
    private String type;

    /**
     * 输入控件的类型，如input、select
     */
    private String inputType;

    /**
     * 可选项枚举，如果有的话
     */
    private String[] options;

    /**
     * 配置项的默认选项值，如 ms、kb, 没有就为null
     */
    private String defaultOptionValue;

    /**
     * 配置项的选项值，如 ms、kb，没有就为null
     */
    private String optionValue;

    /**
     * 配置项值的单位
     */
    private String unit;

    /**
     * 配置项的最小值，没有则为null
     */
    private Object min;

    /**
     * 配置项的最大值, 没有则为null
     */
    private Object max;

    /**
     * 配置值是否需要在输出的时候加上引号,默认不加
     */
    private boolean includeQuotes = false;

    /**
     * 配置值的引号，默认为单引号 '
     */
    private String quote = "'";

    /**
     * 修改该配置后是否需要重启
     */
    private boolean isRestart = false;

    /**
     * 配置项的描述
     */
    private String description;

    /**
     * 等号是否允许用空格隔开，默认允许
     * true:
     * ```
     * xxx = 1
     * ```
     * false:
     * ```
     * xxx=1
     * ```
     */
    private boolean allowSpace = true;

    public ConfItem() {
    }

    /**
     * Leaves quoting off, the quote character single, and spaces around the equals sign allowed.
     */
    public ConfItem(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The quote character stays single unless changed with setQuote.
     */
    public ConfItem(String name, Object value, boolean includeQuotes) {
        this.name = name;
        this.value = value;
        this.includeQuotes = includeQuotes;
    }

    /**
     * 获取配置值
     *
     * @return 配置值
     */
    public String getRealValue() {
        // The current value wins over the default, and a missing one becomes an empty string, e.g.
        // value null with default 128 and default unit MB gives "128MB".
        String val = value != null ? value.toString() : (defaultValue != null ? defaultValue.toString() : "");

        String optionValue = this.optionValue != null?
                this.optionValue : (defaultOptionValue != null ? defaultOptionValue : "");
        // A blank unit adds nothing, so a value without a unit prints as is.
        val = StringUtils.isNotBlank(optionValue) ? val + optionValue : val;

        return val;
    }

    /**
     * 该配置项当前是否跟缺省值不一样
     *
     * @return 是否跟缺省值不一样
     */
    public boolean isChanged(){
        // Only the current value and unit are compared, as strings, against the defaults. Value
        // 256 with unit MB against defaults 128 and MB counts as changed, while leaving both unset
        // counts as unchanged whatever the defaults are.
        ConfItem confItem = this;
        String value = confItem.getValue() != null ? confItem.getValue().toString() : "";
        String optionValue = confItem.getOptionValue()!= null ? confItem.getOptionValue() : "";

        // 没有设置值和选项值时视为未修改
        if (StringUtils.isBlank(value) && StringUtils.isBlank(optionValue)){
            return false;
        }

        String defaultValue = confItem.getDefaultValue() != null ? confItem.getDefaultValue().toString() : "";
        String defaultOptionValue =confItem.getDefaultOptionValue()!= null ? confItem.getDefaultOptionValue():"";
        return !value.equals(defaultValue) || !optionValue.equals(defaultOptionValue);
    }

    @Override
    public String toString() {

        // %% survives the first format as %s, so with quoting on and quote ' the pattern becomes
        // "%s = '%s'" and gives "name = 'val'".
        String formatStr = includeQuotes ? String.format("%%s = %s%%s%s", quote, quote) : "%s = %s";
        // allowSpace false drops the spaces, giving e.g. "name=val" or "name='val'".
        if (!allowSpace) {
            formatStr = includeQuotes ? String.format("%%s=%s%%s%s", quote, quote) : "%s=%s";
        }
        return String.format(formatStr, name, getRealValue());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfItem confItem = (ConfItem) o;
        // Equality and hash use the name only, so two items for the same setting with different
        // values are equal in lists and sets.
        return Objects.equals(name, confItem.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public String getName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public Object getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getInputType() {
        return inputType;
    }

    public String[] getOptions() {
        return options;
    }

    public String getDefaultOptionValue() {
        return defaultOptionValue;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public String getUnit() {
        return unit;
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }

    public boolean isIncludeQuotes() {
        return includeQuotes;
    }

    public String getQuote() {
        return quote;
    }

    public boolean isRestart() {
        return isRestart;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllowSpace() {
        return allowSpace;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    /**
     * Set by the parser from the unit split off the default value, and appended by getRealValue
     * when no current unit is set.
     */
    public void setDefaultOptionValue(String defaultOptionValue) {
        this.defaultOptionValue = defaultOptionValue;
    }

    /**
     * Takes priority over defaultOptionValue in getRealValue and is compared with it in isChanged.
     */
    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMin(Object min) {
        this.min = min;
    }

    public void setMax(Object max) {
        this.max = max;
    }

    /**
     * The parser sets this from the matched format index, so quoted lines keep their quotes when
     * written back.
     */
    public void setIncludeQuotes(boolean includeQuotes) {
        this.includeQuotes = includeQuotes;
    }

    /**
     * Used only when includeQuotes is true, where toString puts it on both sides of the value.
     */
    public void setQuote(String quote) {
        this.quote = quote;
    }

    /**
     * Called by the parser when a restart note follows the item.
     */
    public void setRestart(boolean restart) {
        isRestart = restart;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Affects only toString, since the parsing regexes accept spaces either way.
     */
    public void setAllowSpace(boolean allowSpace) {
        this.allowSpace = allowSpace;
    }
}
