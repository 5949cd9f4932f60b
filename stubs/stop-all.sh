#!/bin/bash
# Stops what start-all.sh started: the licence service stand-in and the loopback sshd. Database
# clusters are stopped with the stand-in sys_ctl, by whoever started them.
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
"$here/licence-server/stop.sh"
"$here/cron/stop.sh"
if [ "$(id -u)" = 0 ]; then
    "$here/sshd/stop.sh"
fi
