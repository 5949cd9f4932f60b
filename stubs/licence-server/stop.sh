#!/bin/bash
# Stops the licence service stand-in that start.sh started (by the pid in its pid file).
dir=${STUBS_LICENCE_DIR:-/var/tmp/stubs-licence-server}
pid=$(cat "$dir/server.pid" 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    echo "licence-server/stop.sh: stopped (pid $pid)"
else
    echo "licence-server/stop.sh: not running"
fi
rm -f "$dir/server.pid"
