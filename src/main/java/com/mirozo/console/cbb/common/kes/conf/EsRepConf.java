/*
 * Holds one configuration's server settings, covering listen address and port, connection limits,
 * write-ahead logging, archiving, replication senders and slots, standby behaviour, logging and
 * TCP keepalive, each as a raw string rather than a typed value. Lombok generates the accessors,
 * equals, hashCode and toString from these fields.
 */
package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class EsRepConf extends ConfFile {

    private String listenAddresses;

    private String maxWalSenders;

    private String maxReplicationSlots;

    private String walKeepSegments;

    private String hotStandbyFeedback;

    private String maxConnections;

    private String controlFileCopy;

    private String maxPreparedTransactions;

    private String port;

    private String archiveCommand;

    private String sharedBuffers;

    private String walLevel;

    private String fsync;

    private String walLogHints;

    private String archiveMode;

    private String walSenderTimeout;

    private String walReceiverTimeout;

    private String hotStandby;

    private String logDestination;

    private String timezone;

    private String loggingCollector;

    private String fullPageWrites;

    private String logCheckpoints;

    private String logReplicationCommands;

    private String walCompression;

    private String synchronousCommit;

    private String tcpKeepalivesIdle;

    private String tcpKeepalivesInterval;

    private String tcpKeepalivesCount;

    private String tcpUserTimeout;

}
