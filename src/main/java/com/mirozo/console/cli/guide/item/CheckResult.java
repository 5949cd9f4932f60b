/*
 * Outcome of checking one console answer: whether it is valid and, if so, the value to use.
 */
package com.mirozo.console.cli.guide.item;

public class CheckResult {
    private final boolean valid;

    private final String value;

    private CheckResult(boolean valid, String value) {
        this.valid = valid;
        this.value = value;
    }

    public static CheckResult error() {
        return new CheckResult(false, null);
    }

    public static CheckResult success(String value) {
        return new CheckResult(true, value);
    }

    public boolean isValid() {
        return valid;
    }

    public String getValue() {
        return value;
    }
}
