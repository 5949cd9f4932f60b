/*
 * Contract for enum-like options that expose a display title and a value.
 */
package com.mirozo.console.cbb.common;

public interface EnumOption {
    String getTitle();

    String getValue();
}
