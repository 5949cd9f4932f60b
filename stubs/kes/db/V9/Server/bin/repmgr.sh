#!/bin/bash
# Stand-in for the cluster's repmgr.sh, run on a node with the settings of bin/repmgr_config.conf:
#   initdb <password> [<waldir>]     a new server in data_path (stand-in initdb), hba trust for the
#                                    esrep user from 127.0.0.0/8 (replication included); with
#                                    data_flag=1 the server already in data_path gets the same
#                                    (restarted when it runs)
#   create_primary_node <password>   start it (restart it when it runs), create user and database
#                                    esrep, register as primary
#   create_standby_node <primary>    clone from the primary, start, register as standby; the
#                                    other nodes of all_ip get this node's all_ip (on a failure
#                                    the new data_path is removed)
#   create_witness_node <pw> <prim>  start the (initdb'd) server, register as witness
#   startdb | stopdb                 start or stop this node's server
#   change_or_add_parm 'k=v'         set k in <data>/es_rep.conf (read at the next start/reload)
#   change_repmgr_parm 'k=v'         set k in etc/repmgr.conf
# The waldir is ignored. Exit code 0 on success.
. "$(dirname "$(readlink -f "$0")")/../../../../lib/common.sh"
. "$(dirname "$(readlink -f "$0")")/../../../../lib/cluster.sh"

psql_local() { "$PG_BIN/psql" -X -q -h /tmp -p "$DB_PORT" -v ON_ERROR_STOP=1 "$@"; }

wait_ready() {
    for _ in $(seq 100); do
        "$PG_BIN/pg_isready" -q -h /tmp -p "$DB_PORT" && return 0
        sleep 0.2
    done
    return 1
}

# set_kv FILE 'k=v': replaces k's line in FILE or appends it, as k = 'v'.
set_kv() {
    local f=$1 k=${2%%=*} v=${2#*=} out
    v=${v#\'}; v=${v%\'}
    out=$(grep -v "^[[:space:]]*$k[[:space:]]*=" "$f" 2>/dev/null)
    { [ -n "$out" ] && printf '%s\n' "$out"; printf "%s = '%s'\n" "$k" "$v"; } > "$f"
}

register_retry() {
    for _ in $(seq 20); do
        "$PG_REPMGR" -f "$STOCK_CONF" "$@" && return 0
        sleep 1
    done
    return 1
}

action=$1; shift
[ -n "$DATA_DIR" ] || die "data_path is not set in $REPMGR_CONFIG"
[ -f "$REPMGR_CONF" ] && stock_conf
case $action in
    initdb)
        pw=$1
        if [ "$(cfg data_flag)" = 1 ] && [ -f "$DATA_DIR/kingbase.conf" ]; then
            # data_flag=1: the existing server in data_path (an instance converted into a cluster)
            # gets the esrep hba lines and this node's settings, and is restarted when it runs.
            mkdir -p "$SERVER_DIR/etc" && touch "$SERVER_DIR/etc/converted_instance" || exit 1
            hba=$DATA_DIR/sys_hba.conf
            if ! grep -q '^host replication esrep ' "$hba"; then
                { printf 'host all esrep 127.0.0.0/8 trust\nhost replication esrep 127.0.0.0/8 trust\n'; cat "$hba"; } > "$hba.new" \
                    && cat "$hba.new" > "$hba" && rm -f "$hba.new" || exit 1
            fi
            server_conf_tail || exit 1
            if db_running; then "$STUB_BIN_DIR/sys_ctl" restart -D "$DATA_DIR" >/dev/null && wait_ready || exit 1; fi
            exit 0
        fi
        pwfile=$(mktemp) && printf '%s\n' "$pw" > "$pwfile" || exit 1
        enc=$(cfg db_encoding) loc=$(cfg locale) auth=$(cfg auth_method)
        "$STUB_BIN_DIR/initdb" --kingbase_data "$DATA_DIR" --dbmode "$(cfg db_mode)" --username "$(cfg db_user)" \
            --auth-host "${auth:-scram-sha-256}" --auth-local trust --pwfile "$pwfile" \
            ${enc:+--encoding "$enc"} ${loc:+--locale "$loc"}
        rc=$?; rm -f "$pwfile"; [ $rc = 0 ] || exit $rc
        hba=$DATA_DIR/sys_hba.conf
        { printf 'host all esrep 127.0.0.0/8 trust\nhost replication esrep 127.0.0.0/8 trust\n'; cat "$hba"; } > "$hba.new" \
            && mv "$hba.new" "$hba"
        server_conf_tail ;;
    create_primary_node)
        # An instance converted into a cluster runs already: es_rep.conf, written after its initdb
        # step, takes effect by a restart.
        if db_running; then server_conf_tail && "$STUB_BIN_DIR/sys_ctl" restart -D "$DATA_DIR" >/dev/null || exit 1; fi
        startdb && wait_ready || die "the server in $DATA_DIR did not start"
        # An existing server may ask its superuser for the password even on the local socket.
        PGPASSWORD=$1 psql_local -U "$(cfg db_user)" -d template1 <<'SQL' || exit 1
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'esrep') THEN
    CREATE ROLE esrep SUPERUSER REPLICATION LOGIN;
  END IF;
END $$;
SQL
        if ! psql_local -U esrep -d template1 -tAc "select 1 from pg_database where datname='esrep'" | grep -q 1; then
            psql_local -U esrep -d template1 -c 'CREATE DATABASE esrep OWNER esrep' || exit 1
        fi
        "$PG_REPMGR" -f "$STOCK_CONF" primary register -F ;;
    create_standby_node)
        primary=$1
        [ -n "$primary" ] || die "no primary host given"
        stopdb
        rm -rf "$DATA_DIR"
        mkdir -p "$(dirname "$DATA_DIR")"
        # A failed attempt leaves no data directory behind, which the check of a new attempt refuses.
        failed() { stopdb; rm -rf "$DATA_DIR"; die "$@"; }
        "$PG_REPMGR" -f "$STOCK_CONF" -h "$primary" -p "$DB_PORT" -U esrep -d esrep standby clone -F -c \
            || failed "cloning the primary $primary failed"
        rm -f "$DATA_DIR/sys_wal"
        startdb && wait_ready || failed "the standby server in $DATA_DIR did not start"
        register_retry standby register -F || failed "the standby could not be registered"
        # A node added to a running cluster: the other nodes' all_ip gets this node's list.
        for ip in $ALL_IP; do
            [ "$ip" = "$NODE_IP" ] && continue
            on_node "$ip" "sed -i $(printf '%q' "s/^all_ip=.*/all_ip='$ALL_IP'/") $REPMGR_CONFIG" 2>/dev/null || true
        done ;;
    create_witness_node)
        primary=$2
        startdb && wait_ready || die "the server in $DATA_DIR did not start"
        psql_local -U "$(cfg db_user)" -d template1 -c 'CREATE ROLE esrep SUPERUSER REPLICATION LOGIN' 2>/dev/null
        psql_local -U esrep -d template1 -c 'CREATE DATABASE esrep OWNER esrep' 2>/dev/null
        "$PG_REPMGR" -f "$STOCK_CONF" -h "$primary" -p "$DB_PORT" -U esrep -d esrep witness register -F ;;
    startdb)
        startdb && wait_ready ;;
    stopdb)
        stopdb ;;
    change_or_add_parm)
        set_kv "$DATA_DIR/es_rep.conf" "$1" && server_conf_tail ;;
    change_repmgr_parm)
        set_kv "$REPMGR_CONF" "$1" && stock_conf ;;
    *)
        die "unknown action: $action" ;;
esac
