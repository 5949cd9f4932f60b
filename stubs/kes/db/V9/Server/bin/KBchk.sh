#!/bin/bash
# Stand-in for the cluster's KBchk.sh -D <data dir>: checks every node of all_ip and prints, per
# node, "<item>\t\t\t\t\t\t<OK|WARNING|ERROR>\t\t\t\t\t\t<detail>" lines closed by
# "== Check node <ip> end ==". Items: server running, its role, repmgrd running, free disk space.
. "$(dirname "$(readlink -f "$0")")/../../../../lib/common.sh"
. "$(dirname "$(readlink -f "$0")")/../../../../lib/cluster.sh"

while [ $# -gt 0 ]; do
    case $1 in -D) DATA_DIR=$2; shift ;; esac
    shift
done
T=$'\t\t\t\t\t\t'
item() { printf '%s%s%s%s%s\n' "$1" "$T" "$2" "$T" "$3"; }
rc=0
for ip in $ALL_IP; do
    echo "== Check node $ip start =="
    out=$(on_node "$ip" "$PG_BIN/pg_ctl status -D $DATA_DIR >/dev/null && echo db=1; $PG_BIN/psql -X -h /tmp -p $DB_PORT -U esrep -d esrep -tAc 'select pg_is_in_recovery()' 2>/dev/null | sed 's/^/rec=/'; pid=\$(cat $SERVER_DIR/etc/hamgrd.pid 2>/dev/null) && kill -0 \$pid 2>/dev/null && echo hamgrd=1; df -P $DATA_DIR | awk 'NR==2{print \"use=\" \$5}'" 2>/dev/null) || true
    if printf '%s' "$out" | grep -q '^db=1'; then item "Database running" OK "running"; else item "Database running" ERROR "not running"; rc=1; fi
    case $(printf '%s\n' "$out" | sed -n 's/^rec=//p') in
        f) item "Database role" OK "primary" ;;
        t) item "Database role" OK "standby" ;;
        *) item "Database role" ERROR "unknown"; rc=1 ;;
    esac
    if printf '%s' "$out" | grep -q '^hamgrd=1'; then item "repmgrd running" OK "running"; else item "repmgrd running" WARNING "not running"; fi
    use=$(printf '%s\n' "$out" | sed -n 's/^use=//p' | tr -d '%')
    if [ -n "$use" ] && [ "$use" -lt 90 ]; then item "Disk usage" OK "${use}%"; else item "Disk usage" WARNING "${use:-unknown}%"; fi
    echo "== Check node $ip end =="
done
exit 0
