/*
 * Allowed synchronous commit settings, each an EnumOption whose title and value are the same
 * lowercase text, such as "remote_apply", used as written.
 */
package com.mirozo.console.cbb.common.kes.enums;

import com.mirozo.console.cbb.common.EnumOption;

public enum SynchronousCommitEnum implements EnumOption {
    ON("on"),
    OFF("off"),
    LOCAL("local"),
    REMOTE_WRITE("remote_write"),
    REMOTE_APPLY("remote_apply");

    private String value;

    SynchronousCommitEnum(String value) {
        this.value = value;
    }

    @Override
    public String getTitle() {
        return this.value;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
