#!/bin/bash
# Starts the licence service stand-in (server.py) in the background on 127.0.0.1 and writes its
# pid file. Idempotent: a running instance started from here is left alone.
# Environment: STUBS_LICENCE_PORT (default 18080), STUBS_LICENCE_DIR for the pid and log files
# (default /var/tmp/stubs-licence-server).
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
port=${STUBS_LICENCE_PORT:-18080}
dir=${STUBS_LICENCE_DIR:-/var/tmp/stubs-licence-server}
mkdir -p "$dir" || exit 1
pid=$(cat "$dir/server.pid" 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    echo "licence-server/start.sh: already running (pid $pid)"
    exit 0
fi
python3 "$here/server.py" "$port" > "$dir/server.log" 2>&1 < /dev/null &
echo $! > "$dir/server.pid"
for _ in $(seq 50); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
        echo "licence-server/start.sh: running (pid $(cat "$dir/server.pid")) on http://127.0.0.1:$port/"
        exit 0
    fi
    kill -0 "$(cat "$dir/server.pid")" 2>/dev/null || break
    sleep 0.1
done
echo "licence-server/start.sh: failed to start:" >&2
cat "$dir/server.log" >&2
exit 1
