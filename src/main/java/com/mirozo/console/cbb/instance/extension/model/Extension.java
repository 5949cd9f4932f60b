/*
 * One database extension offered for an instance: name, version, description, whether it must be
 * listed in shared_preload_libraries, whether the instance has it, and its parameters. installed
 * starts false and the parameter list starts empty, so callers can add to it directly.
 */
package com.mirozo.console.cbb.instance.extension.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Extension {
    private String name;

    private String version;

    private String description;

    /**
     * 是否需要预加载
     */
    private Boolean isSharedPreloadLibraries;

    /**
     * 是否已安装
     */
    private Boolean installed = false;

    private List<ExtensionParam> params = new ArrayList<>();
}
