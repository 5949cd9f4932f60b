/*
 * Turns the text output of a backup info command, a JSON array that may follow warning text, into
 * a BackupSet. toValidArrayJson cuts out the array, and parse deserializes it into
 * BackupSetOutputJson items. It then copies the first item's name, cipher and status code, plus
 * each of its backups, into BackupSetRecord objects. Only the first array element is read; any
 * others are ignored.
 */
package com.mirozo.console.cbb.common.kes.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.kes.enums.BackupTypeEnum;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class BackupSetParse {
    /**
     * The match is greedy and '.' does not cross line breaks, so the array must sit on one line. A
     * prefix such as "WARN: ... count 2" before '[' is dropped. If there is no bracketed span it
     * returns "", which parse treats as no result.
     */
    private static String toValidArrayJson(String text) {
        // 取第一个 [ 到最后一个 ] 之间的内容（贪婪匹配）
        Pattern pattern = Pattern.compile("\\[.+\\]");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
    /**
     * Returns null when no array is found or when the array deserializes to null or empty.
     * Otherwise the result always has a records list with one entry per backup element, in input
     * order.
     */
    public static BackupSet parse(String text) {
        String jsonStr = toValidArrayJson(text);
        if (StringUtils.isBlank(jsonStr)) {
            return null;
        }
        List<BackupSetOutputJson> setItems = JsonUtils.jsonStrToObject(jsonStr, new TypeReference<List<BackupSetOutputJson>>() {});
        if (setItems == null || setItems.isEmpty()) {
            return null;
        }
        BackupSetOutputJson firstItem = setItems.get(0);
        BackupSet backupSet = new BackupSet();
        backupSet.setStanza(firstItem.getName());
        backupSet.setCipher(firstItem.getCipher());
        backupSet.setStatus(firstItem.getStatus().getCode());
        // Each backup element is mapped field by field. A missing timestamp, archive, info or
        // repository object leaves the record's times and sizes at 0 and its WAL names null.
        List<BackupSetRecord> records = firstItem.getBackup().stream().map(item -> {
            BackupSetRecord record = new BackupSetRecord();
            record.setId(item.getLabel());
            record.setBackupType(BackupTypeEnum.fromValue(item.getType()));
            BackupSetOutputJson.Timestamp timestamp = item.getTimestamp();
            if (timestamp != null) {
                record.setStartTimestamp(timestamp.getStart());
                record.setStopTimestamp(timestamp.getStop());
            }
            BackupSetOutputJson.Archive archive = item.getArchive();
            if (archive != null) {
                record.setStartWal(archive.getStart());
                record.setStopWal(archive.getStop());
            }
            BackupSetOutputJson.Info info = item.getInfo();
            if (info != null) {
                // info.size goes to databaseSize and info.delta to databaseBackupSize, while the
                // repository's size and delta fill backupSize and backupSetSize.
                record.setDatabaseSize(info.getSize());
                record.setDatabaseBackupSize(info.getDelta());
                BackupSetOutputJson.Repository repository = info.getRepository();
                if (repository != null) {
                    record.setBackupSize(repository.getSize());
                    record.setBackupSetSize(repository.getDelta());
                }
            }
            // A null reference keeps the record's default empty list instead of replacing it with
            // null.
            if(item.getReference() != null){
                record.setBackupReferenceList(item.getReference());
            }
            record.setPrior(item.getPrior());
            return record;
        }).collect(Collectors.toList());
        backupSet.setRecords(records);
        return backupSet;
    }

    /**
     * Parses sample output with a warning glued in front of the array and prints the result.
     */
    public static void main(String[] args) {
        String text = "WARN: set process-max 4 is too large, auto set to CPU core count 2[{\"archive\":[{\"database\":{\"id\":1,\"repo-key\":1},\"id\":\"12-1\",\"max\":\"00000001000000000000000B\",\"min\":\"000000010000000000000009\"}],\"backup\":[{\"archive\":{\"start\":\"00000001000000000000000A\",\"stop\":\"00000001000000000000000B\"},\"backrest\":{\"format\":5,\"version\":\"2.27\"},\"database\":{\"id\":1,\"repo-key\":1},\"error\":false,\"info\":{\"delta\":124369335,\"repository\":{\"delta\":124369335,\"size\":124369335},\"size\":124369335},\"label\":\"20251017-072342F\",\"prior\":null,\"reference\":null,\"timestamp\":{\"start\":1760700222,\"stop\":1760700246},\"type\":\"full\"}],\"cipher\":\"none\",\"db\":[{\"id\":1,\"repo-key\":1,\"system-id\":7562142353536021547,\"version\":\"12\"}],\"name\":\"BackupTask2\",\"repo\":[{\"cipher\":\"none\",\"key\":1,\"status\":{\"code\":0,\"message\":\"ok\"}}],\"status\":{\"code\":0,\"lock\":{\"backup\":{\"held\":false}},\"message\":\"ok\"}}]";
        BackupSet backupSet = BackupSetParse.parse(text);
        System.out.println(backupSet);
    }
}
