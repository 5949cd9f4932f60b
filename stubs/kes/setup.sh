#!/bin/bash
# Sets up the stand-in install tree of the database server on top of Debian's PostgreSQL 15
# (package postgresql-15). Idempotent. It fills Server/share from PostgreSQL's share files
# (sys_hba.conf.sample, the conf sample of each mode, extension/ as a link), writes a
# lac_agent.conf the console can read and edit, and, when run as root, creates the unprivileged
# user kingbase that runs servers whose data directories root creates. Then it writes the server
# package the cluster forms ask for, build/db.zip (see below). The generated paths are listed in
# .gitignore.
set -e
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
pg_share=/usr/share/postgresql/15
share=$here/db/V9/Server/share
[ -x /usr/lib/postgresql/15/bin/postgres ] || { echo "setup.sh: postgresql-15 is not installed" >&2; exit 1; }
mkdir -p "$share"
# The console zips Server/{bin,include,lib,share} when it deploys the server to a node.
mkdir -p "$here/db/V9/Server/include" "$here/db/V9/Server/lib"

# The console fills in @authmethodlocal@ / @authmethodhost@ and drops the lines marked
# @nonsupport-unix-socket-to-delete@ where there are no unix sockets.
sed -e 's/@remove-line-for-nolocal@/@nonsupport-unix-socket-to-delete@/' -e '/@authcomment@/d' \
    "$pg_share/pg_hba.conf.sample" > "$share/sys_hba.conf.sample"

# One conf sample per mode, matching what the stand-in initdb writes: an active preload list,
# the socket directory and archive_mode set to off.
for mode in '' _oracle _mysql _sqlserver; do
    sed -e "s|^#shared_preload_libraries = ''|shared_preload_libraries = 'pg_stat_statements'|" \
        -e "s|^#archive_mode = off|archive_mode = off|" \
        -e "s|^#unix_socket_directories = '[^']*'|unix_socket_directories = '/tmp'|" \
        "$pg_share/postgresql.conf.sample" > "$share/kingbase$mode.conf.sample"
done

ln -sfn "$pg_share/extension" "$share/extension"

# The console rewrites this file; it is only created when missing.
if [ ! -f "$share/lac_agent.conf" ]; then
    cat > "$share/lac_agent.conf" <<'CONF'
# Licence agent settings (the licence agent itself is not available in this stand-in)
lac_host = ''
lac_port = 12007
lac_type = 'arbitrator'
db_paths = ''
log_level = 'warn'
log_facility = 'LOCAL1'
CONF
fi

if [ "$(id -u)" = 0 ]; then
    # kingbase is also the cluster wizards' default deploy user: a node user for stubs/cluster (a
    # shell, /home/kingbase) that owns the server dirs where converting one of its instances
    # writes the cluster's files (Server: etc, log, archive; Server/bin: repmgr_config.conf).
    id kingbase >/dev/null 2>&1 || useradd --system --user-group --home-dir /home/kingbase \
        --shell /bin/bash kingbase
    # One made by an older setup.sh gets the shell; usermod refuses a user with running processes,
    # whose home then stays (its sessions start in / with a warning).
    [ "$(getent passwd kingbase | cut -d: -f7)" = /bin/bash ] || chsh -s /bin/bash kingbase
    usermod --home /home/kingbase kingbase 2>/dev/null || true
    mkdir -p /home/kingbase && chown kingbase: /home/kingbase "$here/db/V9/Server" "$here/db/V9/Server/bin"
else
    echo "setup.sh: not root, so user kingbase was not created (only needed when the console runs as root)"
fi

# The server package of the deploy, expand and convert forms: Server/{bin,include,lib,share} at
# the zip's top, links kept, as the console zips a local server tree; without the cluster settings
# a conversion of a local instance writes into bin.
mkdir -p "$here/build"
rm -f "$here/build/db.zip"
(cd "$here/db/V9/Server" && zip -qry "$here/build/db.zip" bin include lib share -x bin/repmgr_config.conf)
echo "setup.sh: stand-in server tree ready; bin directory: $here/db/V9/Server/bin/"
echo "setup.sh: server package: $here/build/db.zip"
