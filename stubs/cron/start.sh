#!/bin/bash
# Starts Debian's cron daemon (package cron), which runs the backup schedules the stand-in
# sys_backup.sh puts into crontabs. Idempotent: a running cron is left alone. The pid of a cron
# started here is kept in STUBS_CRON_DIR (default /var/tmp/stubs-cron) so stop.sh stops only that
# one. Must run as root; as another user it only reports that cron was not started.
dir=${STUBS_CRON_DIR:-/var/tmp/stubs-cron}
[ "$(id -u)" = 0 ] || { echo "cron/start.sh: not root, so cron was not started"; exit 0; }
[ -x /usr/sbin/cron ] || { echo "cron/start.sh: cron is not installed" >&2; exit 1; }
pid=$(cat /run/crond.pid 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    echo "cron/start.sh: already running (pid $pid)"
    exit 0
fi
mkdir -p "$dir"
/usr/sbin/cron || exit 1
for _ in $(seq 50); do [ -s /run/crond.pid ] && break; sleep 0.1; done
cp /run/crond.pid "$dir/cron.pid"
echo "cron/start.sh: started (pid $(cat "$dir/cron.pid"))"
