/*
 * One backup set as reported by the backup tool's info command: stanza name, cipher, status code
 * and the backup records it holds.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.List;

import lombok.Data;

@Data
public class BackupSet {

    private String stanza;

    private String cipher;

    private int status;

    private List<BackupSetRecord> records;
}
