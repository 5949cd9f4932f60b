/*
 * Contents of a licence file: the licence version, its private-key block, the MD5 checksum line and
 * the key/status/value items listed in it.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class LicenseFileInfo {

    private String version;

    private String privateKey;

    private String md5Sum;

    private List<LicenseFileInfoItem> items = new ArrayList<>();
}
