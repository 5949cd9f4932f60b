#!/bin/bash
# Stops the cron daemon that start.sh started (by the pid it kept); a cron started otherwise is
# left alone.
dir=${STUBS_CRON_DIR:-/var/tmp/stubs-cron}
pid=$(cat "$dir/cron.pid" 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    echo "cron/stop.sh: stopped (pid $pid)"
else
    echo "cron/stop.sh: not running"
fi
rm -f "$dir/cron.pid"
