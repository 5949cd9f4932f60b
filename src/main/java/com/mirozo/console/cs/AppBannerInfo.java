/*
 * Values shown in the start-up banner: process id, JDK version, language and enabled features.
 */
package com.mirozo.console.cs;

import lombok.Data;

@Data
public class AppBannerInfo {

    private String pid;

    private String javaVersion;

    private String local;

    private String feature;
}
