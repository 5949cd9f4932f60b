/*
 * Settings read from one extension control file: the extension name, its comment, default version
 * and required extensions.
 */
package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;

@Data
public class ExtensionControl {

    private String name;

    private String comment;

    private String defaultVersion;

    private String requires;
}
