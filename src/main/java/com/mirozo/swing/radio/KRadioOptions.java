/*
 * Holds the settings for building a KRadio: items, default value, spacing between options and
 * layout direction. The build methods return this, so calls can be chained, as in new
 * KRadioOptions().buildDefaultValue(v).buildItems(items). equals, hashCode and toString cover all
 * four fields and compare the items array element by element.
 */
package com.mirozo.swing.radio;

import java.util.Arrays;

public class KRadioOptions {
    /**
     * Defaults to the empty string, not null, so KRadio can compare item values against it without
     * a null check.
     */
    private String defaultValue = "";

    /**
     * Pixel gap KRadio places after each option, along the layout axis.
     */
    private int optionMargin = 10;
    private RadioDirection radioDirection = RadioDirection.HORIZONTAL;
    private KRadioItem[] items;

    public KRadioOptions buildDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Keeps the caller's array itself. Later changes to that array show up here.
     */
    public KRadioOptions buildItems(KRadioItem[] items) {
        this.items = items;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getOptionMargin() {
        return optionMargin;
    }

    public RadioDirection getRadioDirection() {
        return radioDirection;
    }

    public KRadioItem[] getItems() {
        return items;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setOptionMargin(int optionMargin) {
        this.optionMargin = optionMargin;
    }

    public void setRadioDirection(RadioDirection radioDirection) {
        this.radioDirection = radioDirection;
    }

    public void setItems(KRadioItem[] items) {
        this.items = items;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof KRadioOptions)) return false;
        KRadioOptions other = (KRadioOptions) o;
        // canEqual lets a subclass refuse equality with a plain KRadioOptions, so equality stays
        // symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getOptionMargin() != other.getOptionMargin()) return false;
        Object this$defaultValue = this.getDefaultValue();
        Object other$defaultValue = other.getDefaultValue();
        if (this$defaultValue == null ? other$defaultValue != null : !this$defaultValue.equals(other$defaultValue))
            return false;
        Object this$radioDirection = this.getRadioDirection();
        Object other$radioDirection = other.getRadioDirection();
        if (this$radioDirection == null ? other$radioDirection != null : !this$radioDirection.equals(other$radioDirection))
            return false;
        // Arrays are compared element by element, so two options objects with equal items are
        // equal even when the arrays are different instances.
        if (!Arrays.deepEquals(this.getItems(), other.getItems())) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof KRadioOptions;
    }

    @Override
    public int hashCode() {
        // Mixes each field in with multiplier 59, using 43 for a null field. For example, margin
        // 10 gives 1 * 59 + 10 = 69 before the next field is added.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getOptionMargin();
        Object $defaultValue = this.getDefaultValue();
        result = result * PRIME + ($defaultValue == null ? 43 : $defaultValue.hashCode());
        Object $radioDirection = this.getRadioDirection();
        result = result * PRIME + ($radioDirection == null ? 43 : $radioDirection.hashCode());
        result = result * PRIME + Arrays.deepHashCode(this.getItems());
        return result;
    }

    @Override
    public String toString() {
        return "KRadioOptions(defaultValue=" + this.getDefaultValue() + ", optionMargin=" + this.getOptionMargin() + ", radioDirection=" + this.getRadioDirection() + ", items=" + Arrays.deepToString(this.getItems()) + ")";
    }

    public enum RadioDirection {
        VERTICAL,
        HORIZONTAL
    }
}
