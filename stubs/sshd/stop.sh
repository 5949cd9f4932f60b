#!/bin/bash
# Stops the loopback sshd that start.sh started (by the pid in its pid file).
dir=${STUBS_SSHD_DIR:-/var/tmp/stubs-sshd}
pid=$(cat "$dir/sshd.pid" 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    echo "sshd/stop.sh: stopped (pid $pid)"
else
    echo "sshd/stop.sh: not running"
fi
rm -f "$dir/sshd.pid"
