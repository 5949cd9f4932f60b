# Shared by the stand-in server programs in Server/bin, which hand on to Debian's PostgreSQL 15
# (package postgresql-15). Sourced, not run. It sets the PATH (sys_controldata is started with no
# PATH at all), English messages, and runs PostgreSQL's programs as the owner of the data directory
# when the caller is root, since PostgreSQL refuses to run as root.

PG_BIN=/usr/lib/postgresql/15/bin
export PATH="$PG_BIN:/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
export LC_ALL=C.UTF-8
unset LANGUAGE

# The real path of Server/bin; kingbase.opts names the server binary in it.
STUB_BIN_DIR=$(cd "$(dirname "$(readlink -f "${BASH_SOURCE[1]}")")" && pwd -P)
# The unprivileged OS user that owns data directories created by root (made by setup.sh).
RUN_USER=kingbase
# Socket directory written into every new cluster's kingbase.conf; ksql connects through it.
SOCKET_DIR=/tmp

die() {
    echo "$(basename "$0"): $*" >&2
    exit 1
}

# Makes a directory path absolute and drops trailing slashes, so "/data/x/" and "/data/x" name
# the same cluster.
abs_dir() {
    local d=$1
    case $d in /*) ;; *) d=$PWD/$d ;; esac
    while [ "${#d}" -gt 1 ] && [ "${d%/}" != "$d" ]; do d=${d%/}; done
    printf '%s' "$d"
}

is_root() {
    [ "$(id -u)" = 0 ]
}

# as_owner DIR CMD...: runs CMD as the owner of DIR when the caller is root, else as the caller.
as_owner() {
    local dir=$1 owner
    shift
    if is_root; then
        owner=$(stat -c %U "$dir") || return 1
        [ "$owner" != root ] || die "$dir is owned by root; PostgreSQL cannot run as root"
        (cd / && runuser -u "$owner" -- "$@")
    else
        "$@"
    fi
}

# The server always reads <D>/kingbase.conf; it is handed to pg_ctl with -o.
server_opts() {
    printf -- '-c config_file="%s/kingbase.conf"' "$1"
}

# Line 1 of kingbase.opts: <bin>/kingbase "-D" "<D>", which the console parses.
write_opts() {
    local d=$1
    printf '%s/kingbase "-D" "%s"\n' "$STUB_BIN_DIR" "$d" > "$d/kingbase.opts" || return 1
    if is_root; then chown "$(stat -c %u:%g "$d")" "$d/kingbase.opts"; fi
}
