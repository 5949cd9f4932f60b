# Shared by the stand-in cluster programs in Server/bin (repmgr, repmgr.sh, sys_monitor.sh, kbha,
# KBchk.sh), which hand on to Debian's postgresql-15-repmgr and PostgreSQL 15. Sourced after
# common.sh, not run. A node's settings come from the files the console writes: bin/
# repmgr_config.conf (db_port, data_path, conninfo, all_ip, scmd_port, ...) and etc/repmgr.conf.
# From etc/repmgr.conf a configuration stock repmgr reads is derived (etc/repmgr.stock.conf):
# stock repmgr does not know this server's keys and runs the stand-in sys_ctl to start and stop
# servers. Nodes reach each other through their securecmdd (ssh on scmd_port) with the node user's
# key from stubs/cluster/nodes.sh (its state dir named in /opt/kes/etc/stubs-cluster-dir).

SERVER_DIR=$(dirname "$STUB_BIN_DIR")
REPMGR_CONFIG=$STUB_BIN_DIR/repmgr_config.conf
REPMGR_CONF=$SERVER_DIR/etc/repmgr.conf
STOCK_CONF=$SERVER_DIR/etc/repmgr.stock.conf
PG_REPMGR=$PG_BIN/repmgr
# A node of stubs/cluster/nodes.sh names its state dir in /opt/kes/etc/stubs-cluster-dir.
[ -n "$STUBS_CLUSTER_DIR" ] || STUBS_CLUSTER_DIR=$(cat /opt/kes/etc/stubs-cluster-dir 2>/dev/null)
NODE_KEY=${STUBS_CLUSTER_KEY:-${STUBS_CLUSTER_DIR:-/var/tmp/stubs-cluster}/ssh/$(id -un)/id_ed25519}

# conf_get FILE KEY: the value of "KEY = 'v'" / "KEY=v" (last one wins), quotes dropped.
conf_get() {
    sed -n "s/^[[:space:]]*$2[[:space:]]*=[[:space:]]*//p" "$1" 2>/dev/null | tail -n 1 | sed "s/^'\(.*\)'[[:space:]]*$/\1/"
}
cfg() { conf_get "$REPMGR_CONFIG" "$1"; }

# conn_host CONNINFO: the host= value.
conn_host() { printf '%s\n' "$1" | tr ' ' '\n' | sed -n 's/^host=//p' | head -n 1; }

DATA_DIR=$(cfg data_path)
DB_PORT=$(cfg db_port); DB_PORT=${DB_PORT:-54321}
SCMD_PORT=$(cfg scmd_port); SCMD_PORT=${SCMD_PORT:-8890}
NODE_IP=$(conn_host "$(cfg conninfo)")
ALL_IP=$(cfg all_ip)

ssh_options() {
    printf -- '-i %s -p %s -o StrictHostKeyChecking=no -o UserKnownHostsFile=/dev/null -o LogLevel=ERROR -o ConnectTimeout=5' \
        "$NODE_KEY" "$SCMD_PORT"
}

# on_node IP CMD: runs the shell command CMD on node IP (here when IP is this node).
on_node() {
    local ip=$1; shift
    if [ "$ip" = "$NODE_IP" ]; then
        bash -c "$*"
    else
        # shellcheck disable=SC2046
        ssh $(ssh_options) -o BatchMode=yes "$ip" "$*"
    fi
}

# Writes etc/repmgr.stock.conf from etc/repmgr.conf.
stock_conf() {
    local f=$REPMGR_CONF v k
    [ -f "$f" ] || die "$f is missing"
    {
        for k in node_id node_name conninfo data_directory log_file failover reconnect_attempts \
                 reconnect_interval connection_check_type; do
            v=$(conf_get "$f" "$k")
            # This server's "mix" check type is unknown to stock repmgr.
            [ "$k" = connection_check_type ] && [ "$v" = mix ] && v=ping
            [ -n "$v" ] && printf "%s='%s'\n" "$k" "$v"
        done
        v=$(conf_get "$f" repmgrd_pid_file); [ -n "$v" ] && printf "repmgrd_pid_file='%s'\n" "$v"
        printf "promote_command='%s'\n" "$PG_REPMGR standby promote -f $STOCK_CONF"
        printf "follow_command='%s'\n" "$PG_REPMGR standby follow -f $STOCK_CONF -W --upstream-node-id=%n"
        printf "pg_bindir='%s'\n" "$PG_BIN"
        printf "ssh_options='%s'\n" "$(ssh_options)"
        local d; d=$(conf_get "$f" data_directory)
        # Started through repmgr.sh, which first gives kingbase.conf this node's own address back
        # (a rejoin's pg_rewind copies the source node's).
        printf "service_start_command='%s'\n" "$STUB_BIN_DIR/repmgr.sh startdb"
        printf "service_stop_command='%s'\n" "$STUB_BIN_DIR/sys_ctl stop -D $d"
        printf "service_restart_command='%s'\n" "$STUB_BIN_DIR/sys_ctl restart -D $d"
        printf "service_reload_command='%s'\n" "$STUB_BIN_DIR/sys_ctl reload -D $d"
        printf "service_promote_command='%s'\n" "$PG_BIN/pg_ctl promote -w -D $d"
        printf "use_replication_slots=yes\n"
        printf "monitoring_history=no\n"
    } > "$STOCK_CONF"
    mkdir -p "$SERVER_DIR/log"
}

db_running() { "$PG_BIN/pg_ctl" status -D "$DATA_DIR" >/dev/null 2>&1; }
startdb() { db_running || { server_conf_tail && "$STUB_BIN_DIR/sys_ctl" start -D "$DATA_DIR" >/dev/null; }; }
stopdb() { ! db_running || "$STUB_BIN_DIR/sys_ctl" stop -D "$DATA_DIR" >/dev/null; }

repmgrd_pid_file() { echo "$SERVER_DIR/etc/hamgrd.pid"; }
repmgrd_running() {
    local pid; pid=$(cat "$(repmgrd_pid_file)" 2>/dev/null) && [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null
}
start_repmgrd() {
    repmgrd_running && return 0
    stock_conf
    "$PG_BIN/repmgrd" -f "$STOCK_CONF" -p "$(repmgrd_pid_file)" -d >>"$SERVER_DIR/log/hamgr.log" 2>&1
    for _ in $(seq 30); do repmgrd_running && return 0; sleep 0.1; done
    return 1
}
stop_repmgrd() {
    local pid; pid=$(cat "$(repmgrd_pid_file)" 2>/dev/null)
    [ -n "$pid" ] && kill "$pid" 2>/dev/null
    for _ in $(seq 30); do repmgrd_running || break; sleep 0.1; done
    rm -f "$(repmgrd_pid_file)"
}

# The lines this stand-in appends to kingbase.conf (marked, rewritten on every call): the repmgr
# library, es_rep.conf's settings that PostgreSQL 15 knows (es_rep.pg.conf; wal_keep_segments
# becomes wal_keep_size) and a default archive command, and this node's own address (with
# localhost, where the console reaches its instances, on the host of an instance converted into
# the cluster: repmgr.sh initdb marks it with etc/converted_instance).
PG_KNOWN_PARAMS=
server_conf_tail() {
    local conf=$DATA_DIR/kingbase.conf es=$DATA_DIR/es_rep.conf out k v line mode
    [ -f "$conf" ] || return 1
    [ -n "$PG_KNOWN_PARAMS" ] || PG_KNOWN_PARAMS=$("$PG_BIN/postgres" --describe-config 2>/dev/null | cut -f1)
    {
        [ -f "$es" ] && while IFS= read -r line; do
            k=$(printf '%s' "$line" | sed -n 's/^[[:space:]]*\([A-Za-z_.]*\)[[:space:]]*=.*/\1/p')
            [ -n "$k" ] || continue
            v=$(conf_get "$es" "$k")
            case $k in
                wal_keep_segments) printf "wal_keep_size = '%sMB'\n" "$((v * 16))" ;;
                listen_addresses) ;;
                *) printf '%s\n' "$PG_KNOWN_PARAMS" | grep -qxF "$k" && printf "%s = '%s'\n" "$k" "$v" ;;
            esac
        done < "$es"
        # Archiving (set in es_rep.conf or, before that is written, in the instance's own
        # kingbase.conf) without a command of its own goes to Server/archive, as the server package
        # does.
        mode=$(conf_get "$es" archive_mode); [ -n "$mode" ] || mode=$(conf_get "$conf" archive_mode)
        if [ -z "$(conf_get "$es" archive_command)$(conf_get "$conf" archive_command)" ] && [ "${mode:-off}" != off ]; then
            mkdir -p "$SERVER_DIR/archive"
            printf "archive_command = 'cp %%p %s/%%f'\n" "$SERVER_DIR/archive"
        fi
    } > "$DATA_DIR/es_rep.pg.conf"
    out=$(grep -v ' # stand-in cluster$' "$conf")
    {
        printf '%s\n' "$out"
        printf "shared_preload_libraries = 'repmgr' # stand-in cluster\n"
        # A diverged node is rewound when it rejoins (pg_rewind needs hint bits in the WAL).
        printf "wal_log_hints = 'on' # stand-in cluster\n"
        printf "include_if_exists = 'es_rep.pg.conf' # stand-in cluster\n"
        printf "listen_addresses = '%s%s' # stand-in cluster\n" "$NODE_IP" \
            "$([ -f "$SERVER_DIR/etc/converted_instance" ] && echo ,localhost)"
    } > "$conf"
    [ -e "$DATA_DIR/sys_wal" ] || ln -s pg_wal "$DATA_DIR/sys_wal"
}

# The address of the node whose server runs as primary, from all_ip.
find_primary() {
    local ip
    for ip in $ALL_IP; do
        if [ "$(on_node "$ip" "$PG_BIN/psql -X -h /tmp -p $DB_PORT -U esrep -d esrep -tAc 'select pg_is_in_recovery()'" 2>/dev/null)" = f ]; then
            echo "$ip"; return 0
        fi
    done
    return 1
}

# pg_rewind takes a live source's sys_wal link for a directory of other type than the target's
# link: while this node is rewound from node $1 both drop the link (rewind_done puts them back).
rewind_prepare() { rm -f "$DATA_DIR/sys_wal"; on_node "$1" "rm -f $DATA_DIR/sys_wal" 2>/dev/null; return 0; }
rewind_done() {
    on_node "$1" "[ -e $DATA_DIR/sys_wal ] || ln -s pg_wal $DATA_DIR/sys_wal" 2>/dev/null
    [ -e "$DATA_DIR/sys_wal" ] || ln -s pg_wal "$DATA_DIR/sys_wal"
    return 0
}
