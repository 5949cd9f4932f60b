/*
 * Holds one rule for rejecting a character: an exact value, a test on the character, or a test on
 * the preceding text plus the character. Factories build common rules, and Lombok generates the
 * accessors they use.
 */
package com.mirozo.swing.textfield;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

@Data
public class KTextFieldFilter {

    private String excludeValue;

    private Function<String, Boolean> excludeFun;

    private BiFunction<String, String, Boolean> excludeFunWithOldText;

    public boolean isMatchExclude(String oldText, String value) {
        // An exact match on excludeValue rejects at once. Otherwise the first non-null function
        // decides, so excludeFunWithOldText is ignored when excludeFun is set. With no rule set,
        // nothing is rejected.
        if (excludeValue != null && excludeValue.equals(value)) {
            return true;
        } else if (excludeFun != null) {
            return excludeFun.apply(value);
        } else if (excludeFunWithOldText != null) {
            return excludeFunWithOldText.apply(oldText, value);
        }

        return false;
    }

    public static KTextFieldFilter numberFilter() {
        KTextFieldFilter fieldFilter = new KTextFieldFilter();
        fieldFilter.setExcludeFun(value -> {
            // matches requires the whole value to be a single digit, so anything else is excluded.
            Pattern pattern = Pattern.compile("\\d");
            Matcher matcher = pattern.matcher(value);
            return !matcher.matches();
        });

        return fieldFilter;
    }

    public static KTextFieldFilter notSpaceFilter() {
        KTextFieldFilter fieldFilter = new KTextFieldFilter();
        fieldFilter.setExcludeValue(" ");
        return fieldFilter;
    }

    public static KTextFieldFilter varNameFilter() {
        KTextFieldFilter fieldFilter = new KTextFieldFilter();
        fieldFilter.setExcludeFun(value -> {
            Pattern pattern = Pattern.compile("\\w");
            Matcher matcher = pattern.matcher(value);
            return !matcher.matches();
        });
        return fieldFilter;
    }

    public static KTextFieldFilter numberRangeFilter(int minVal, int maxVal) {
        KTextFieldFilter fieldFilter = new KTextFieldFilter();
        fieldFilter.setExcludeFunWithOldText((oldText, value) -> {
            // Rejects anything that is not a parsable int (other than a lone minus sign when the
            // range allows negatives) or that no further digits can bring into range. For example,
            // with a range of 1 to 100, "10" plus "0" gives 100 and passes, while "" plus "0"
            // gives 0 and is rejected.
            String newText = oldText + value;
            if ("-".equals(newText)) {
                return minVal >= 0;
            }
            try {
                int val = Integer.parseInt(newText);
                if (val == 0) {
                    return val < minVal || val > maxVal;
                }
                // Further digits only move the value away from zero, so only the bound on its side
                // is final.
                return val > 0 ? val > maxVal : val < minVal;
            } catch (NumberFormatException e) {
                return true;
            }
        });

        return fieldFilter;
    }
}
