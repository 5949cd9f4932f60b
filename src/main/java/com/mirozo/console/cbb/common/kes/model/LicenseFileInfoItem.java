/*
 * One item line of a licence file: its key, status and value.
 */
package com.mirozo.console.cbb.common.kes.model;

import lombok.Data;

@Data
public class LicenseFileInfoItem {

    private String key;

    private String status;

    private String value;
}
