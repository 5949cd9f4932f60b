/*
 * Shape of one element of the JSON array printed by the backup tool's info command; only the
 * fields BackupSetParse reads are mapped.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.List;

import lombok.Data;

/**
 * Mirrors one element of the backup tool's info JSON, with field names that follow its keys and
 * one nested static class per nested object. Status holds a numeric code and its message. Each
 * Backup holds a label, a type, start and stop times as longs, start and stop archive names as
 * strings, size figures, a reference list and prior.
 */
@Data
public class BackupSetOutputJson {

    private String name;

    private String cipher;

    private Status status;

    private List<Backup> backup;

    @Data
    public static class Status {
        private int code;
        private String message;
    }

    @Data
    public static class Backup {
        private String label;
        private String type;
        private Timestamp timestamp;
        private Archive archive;
        private Info info;
        private List<String> reference;
        private String prior;
    }

    @Data
    public static class Timestamp {
        private long start;
        private long stop;
    }

    @Data
    public static class Archive {
        private String start;
        private String stop;
    }

    @Data
    public static class Info {
        private long size;
        private long delta;
        /**
         * Repository repeats the size/delta pair at its own level, so a reader must choose which
         * of the two pairs it wants.
         */
        private Repository repository;
    }

    @Data
    public static class Repository {
        private long size;
        private long delta;
    }
}
