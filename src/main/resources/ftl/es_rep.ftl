<#--
  Renders <data_directory>/es_rep.conf from an EsRepConf: one key = 'value' line per server
  setting, read by the database server and by EsRepConfManager. Unset settings are left out.
-->
<#macro item key value=""><#if value?has_content>
${key} = '${value}'
</#if></#macro>
<@item "listen_addresses" listenAddresses!/>
<@item "port" port!/>
<@item "max_connections" maxConnections!/>
<@item "max_prepared_transactions" maxPreparedTransactions!/>
<@item "shared_buffers" sharedBuffers!/>
<@item "max_wal_senders" maxWalSenders!/>
<@item "max_replication_slots" maxReplicationSlots!/>
<@item "wal_keep_segments" walKeepSegments!/>
<@item "wal_level" walLevel!/>
<@item "wal_log_hints" walLogHints!/>
<@item "wal_compression" walCompression!/>
<@item "full_page_writes" fullPageWrites!/>
<@item "fsync" fsync!/>
<@item "synchronous_commit" synchronousCommit!/>
<@item "hot_standby" hotStandby!/>
<@item "hot_standby_feedback" hotStandbyFeedback!/>
<@item "wal_sender_timeout" walSenderTimeout!/>
<@item "wal_receiver_timeout" walReceiverTimeout!/>
<@item "archive_mode" archiveMode!/>
<@item "archive_command" archiveCommand!/>
<@item "control_file_copy" controlFileCopy!/>
<@item "log_destination" logDestination!/>
<@item "logging_collector" loggingCollector!/>
<@item "log_checkpoints" logCheckpoints!/>
<@item "log_replication_commands" logReplicationCommands!/>
<@item "timezone" timezone!/>
<@item "tcp_keepalives_idle" tcpKeepalivesIdle!/>
<@item "tcp_keepalives_interval" tcpKeepalivesInterval!/>
<@item "tcp_keepalives_count" tcpKeepalivesCount!/>
<@item "tcp_user_timeout" tcpUserTimeout!/>
