/*
 * Reads and writes the replication settings file es_rep.conf, which sits directly in the data
 * directory rather than under etc. getConfFile loads the parsed lines once through the base class.
 * It copies each listed key into an EsRepConf as a raw string, with no type conversion, so numeric
 * and on/off values stay as text. A key missing from the file becomes an empty string, and when a
 * key repeats, its last occurrence wins. newConfig renders the es_rep template from a filled
 * EsRepConf.
 */
package com.mirozo.console.cbb.rwcluster.conf.impl;

import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("esRepConfManager")
public class EsRepConfManager extends AbstractConfigManager {
    @Override
    public InputStream newConfig(ConfFile conf) throws IOException {
        return newConfigByTemplate("es_rep.ftl", conf);
    }

    @Override
    public List<ConfItem> getConfItems(String dataDir) {
        // For a data directory /data, the path is /data/es_rep.conf.
        String filePath = String.format("%s/es_rep.conf", dataDir);
        return getConfItemsByPath(filePath);
    }

    @Override
    public ConfFile getConfFile(String dataDir) {
        // The file is read once here. Every lookup below filters this same list, so each key costs
        // one pass over all the parsed lines.
        List<ConfItem> confItems = getConfItems(dataDir);
        EsRepConf esRepConf = new EsRepConf();
        // Only the keys listed below are copied. Any other setting in the file is dropped from the
        // returned object.
        esRepConf.setListenAddresses(super.getConfItemValue(confItems, "listen_addresses"));
        esRepConf.setMaxWalSenders(super.getConfItemValue(confItems, "max_wal_senders"));
        esRepConf.setMaxReplicationSlots(super.getConfItemValue(confItems, "max_replication_slots"));
        esRepConf.setWalKeepSegments(super.getConfItemValue(confItems, "wal_keep_segments"));
        esRepConf.setHotStandbyFeedback(super.getConfItemValue(confItems, "hot_standby_feedback"));
        // Numeric settings such as max_connections are kept as strings. A caller that needs a
        // number can use parseInt, which throws on an empty value.
        esRepConf.setMaxConnections(super.getConfItemValue(confItems, "max_connections"));
        esRepConf.setControlFileCopy(super.getConfItemValue(confItems, "control_file_copy"));
        esRepConf.setMaxPreparedTransactions(super.getConfItemValue(confItems, "max_prepared_transactions"));
        esRepConf.setPort(super.getConfItemValue(confItems, "port"));
        esRepConf.setArchiveCommand(super.getConfItemValue(confItems, "archive_command"));
        esRepConf.setSharedBuffers(super.getConfItemValue(confItems, "shared_buffers"));
        esRepConf.setWalLevel(super.getConfItemValue(confItems, "wal_level"));
        // On/off settings such as fsync are stored as their text. parseBoolean understands only y,
        // on, n and off if a caller converts them.
        esRepConf.setFsync(super.getConfItemValue(confItems, "fsync"));
        esRepConf.setWalLogHints(super.getConfItemValue(confItems, "wal_log_hints"));
        esRepConf.setArchiveMode(super.getConfItemValue(confItems, "archive_mode"));
        esRepConf.setWalSenderTimeout(super.getConfItemValue(confItems, "wal_sender_timeout"));
        esRepConf.setWalReceiverTimeout(super.getConfItemValue(confItems, "wal_receiver_timeout"));
        esRepConf.setHotStandby(super.getConfItemValue(confItems, "hot_standby"));
        esRepConf.setLogDestination(super.getConfItemValue(confItems, "log_destination"));
        esRepConf.setTimezone(super.getConfItemValue(confItems, "timezone"));
        esRepConf.setLoggingCollector(super.getConfItemValue(confItems, "logging_collector"));
        esRepConf.setFullPageWrites(super.getConfItemValue(confItems, "full_page_writes"));
        esRepConf.setLogCheckpoints(super.getConfItemValue(confItems, "log_checkpoints"));
        esRepConf.setLogReplicationCommands(super.getConfItemValue(confItems, "log_replication_commands"));
        esRepConf.setWalCompression(super.getConfItemValue(confItems, "wal_compression"));
        esRepConf.setSynchronousCommit(super.getConfItemValue(confItems, "synchronous_commit"));
        esRepConf.setTcpKeepalivesIdle(super.getConfItemValue(confItems, "tcp_keepalives_idle"));
        esRepConf.setTcpKeepalivesInterval(super.getConfItemValue(confItems, "tcp_keepalives_interval"));
        esRepConf.setTcpKeepalivesCount(super.getConfItemValue(confItems, "tcp_keepalives_count"));
        esRepConf.setTcpUserTimeout(super.getConfItemValue(confItems, "tcp_user_timeout"));
        return esRepConf;
    }
}
