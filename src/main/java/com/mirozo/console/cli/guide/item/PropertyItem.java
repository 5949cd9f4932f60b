/*
 * One name-value line of a property list printed on the console.
 */
package com.mirozo.console.cli.guide.item;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PropertyItem {
    private final String name;

    private final String value;
}
