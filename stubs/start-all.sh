#!/bin/bash
# Sets up and starts every stand-in the console needs here: the database server's install tree
# (kes/setup.sh), the loopback sshd for remote nodes (sshd/start.sh, root only) and the licence
# service stand-in (licence-server/start.sh). Then prints the environment to export. Works from
# any directory.
set -e
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
"$here/kes/setup.sh"
if [ "$(id -u)" = 0 ]; then
    "$here/sshd/start.sh"
else
    echo "start-all.sh: not root, so the loopback sshd was not started"
fi
"$here/licence-server/start.sh"
"$here/securecmdd/build.sh"
"$here/cron/start.sh"
cat <<ENV

# Environment for the console and the tests:
export KINGBASE_BIN_DIR=$here/kes/db/V9/Server/bin
# Licence services (kes.bbs_url / bbsUrl, or the LAC host and port typed in the console):
#   http://127.0.0.1:${STUBS_LICENCE_PORT:-18080}
ENV
