#!/bin/bash
# Stand-in for the cluster's sys_monitor.sh, run on any node; it works on every node of all_ip
# (bin/repmgr_config.conf), reaching the others through their securecmdd:
#   start                 start every node's server, then its repmgrd
#   stop                  stop every repmgrd, then every server (primary last)
#   restart               stop, then start
#   set [--continue_on_failed]
#                         apply etc/set_db.conf (k='v' lines, to each node's es_rep.conf) and
#                         etc/set_repmgr.conf (to each etc/repmgr.conf), then reload the servers;
#                         without --continue_on_failed the first failing node stops the run
#   change_password <superuser> '<password>' '<esrep password>'
#                         ALTER USER on the primary (the standbys follow through replication)
# Progress goes to stdout; the exit code tells success.
. "$(dirname "$(readlink -f "$0")")/../../../../lib/common.sh"
. "$(dirname "$(readlink -f "$0")")/../../../../lib/cluster.sh"

BIN=$STUB_BIN_DIR
ok=0

node_start() {
    local ip=$1
    echo "[$ip] start database"
    on_node "$ip" "$BIN/repmgr.sh startdb" || { echo "[$ip] database did not start"; return 1; }
}

case $1 in
    start_local)
        startdb && start_repmgrd ;;
    stop_local)
        stop_repmgrd; stopdb ;;
    start)
        primary=$(find_primary)
        for ip in $primary $ALL_IP; do
            [ "$ip" = "$primary" ] && [ -n "$seen" ] && continue
            seen=1
            node_start "$ip" || ok=1
        done
        for ip in $ALL_IP; do
            echo "[$ip] start repmgrd"
            on_node "$ip" "$BIN/sys_monitor.sh start_local" || { echo "[$ip] repmgrd did not start"; ok=1; }
        done
        exit $ok ;;
    stop)
        primary=$(find_primary)
        for ip in $ALL_IP; do
            echo "[$ip] stop repmgrd"
            on_node "$ip" "$BIN/sys_monitor.sh stop_repmgrd" || ok=1
        done
        for ip in $ALL_IP; do
            [ "$ip" = "$primary" ] && continue
            echo "[$ip] stop database"
            on_node "$ip" "$BIN/repmgr.sh stopdb" || ok=1
        done
        if [ -n "$primary" ]; then
            echo "[$primary] stop database"
            on_node "$primary" "$BIN/repmgr.sh stopdb" || ok=1
        fi
        exit $ok ;;
    stop_repmgrd)
        stop_repmgrd ;;
    restart)
        "$0" stop; "$0" start ;;
    set)
        cont=0; [ "$2" = --continue_on_failed ] && cont=1
        db_lines=$(grep "=" "$SERVER_DIR/etc/set_db.conf" 2>/dev/null)
        rep_lines=$(grep "=" "$SERVER_DIR/etc/set_repmgr.conf" 2>/dev/null)
        for ip in $ALL_IP; do
            cmds=
            while IFS= read -r l; do [ -n "$l" ] && cmds+="$BIN/repmgr.sh change_or_add_parm $(printf '%q' "$l") && "; done <<< "$db_lines"
            while IFS= read -r l; do [ -n "$l" ] && cmds+="$BIN/repmgr.sh change_repmgr_parm $(printf '%q' "$l") && "; done <<< "$rep_lines"
            cmds+="{ ! $PG_BIN/pg_ctl status -D $DATA_DIR >/dev/null || $BIN/sys_ctl reload -D $DATA_DIR; }"
            echo "[$ip] set parameters"
            if ! on_node "$ip" "$cmds"; then
                echo "[$ip] setting the parameters failed"; ok=1
                [ $cont = 1 ] || exit 1
            fi
        done
        exit $ok ;;
    change_password)
        su=$2 pw=$3 epw=$4
        primary=$(find_primary) || { echo "no primary is running"; exit 1; }
        q() { printf '%s' "$1" | sed "s/'/''/g"; }
        sql="ALTER USER \"$su\" PASSWORD '$(q "$pw")'; ALTER USER esrep PASSWORD '$(q "$epw")';"
        on_node "$primary" "$PG_BIN/psql -X -q -h /tmp -p $DB_PORT -U esrep -d esrep -v ON_ERROR_STOP=1 -c $(printf '%q' "$sql")" || exit 1
        for ip in $ALL_IP; do
            on_node "$ip" "sed -i $(printf '%q' "s/^db_password=.*/db_password='$pw'/") $SERVER_DIR/etc/all_nodes_tools.conf" || ok=1
        done
        echo "passwords changed"
        exit $ok ;;
    *)
        echo "usage: sys_monitor.sh start|stop|restart|set [--continue_on_failed]|change_password su pw esrep_pw" >&2
        exit 2 ;;
esac
