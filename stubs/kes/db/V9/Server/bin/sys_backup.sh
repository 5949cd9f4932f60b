#!/bin/bash
# Stand-in for the database server's sys_backup.sh: sys_backup.sh init|start|stop|pause|unpause.
# It reads sys_backup.conf from its own directory (_key=value lines, as the console writes them).
#   init   creates the repository _repo_path (refused when the path exists) with R/sys_rman.conf,
#          points the instance's archive_command at it (reloading a running server), creates the
#          stanza with Debian's pgbackrest and takes a first full backup. Only a single instance
#          (_target_db_style=single) whose data directory is on this host is served.
#   start  puts the schedule into the caller's crontab: one line per backup type whose _crond_*_days
#          is above 0, "0 <hour> */<days> * *", running sys_rman backup; stop removes those lines;
#          pause and unpause comment them out and back in. The lines end in a tag naming the
#          repository, so tasks of other repositories are left alone.
# As root, the repository belongs to the data directory's owner and pgbackrest runs as that user.
. "$(dirname "$(readlink -f "$0")")/../../../../lib/common.sh"
. "$(dirname "$(readlink -f "$0")")/../../../../lib/backup.sh"

conf_file=$STUB_BIN_DIR/sys_backup.conf
[ -f "$conf_file" ] || die "$conf_file is missing"

# conf_val KEY: the value of _KEY in sys_backup.conf without its single quotes.
conf_val() {
    sed -n "s/^_$1=//p" "$conf_file" | tail -n 1 | sed -e "s/^'//" -e "s/'\$//"
}

repo=$(conf_val repo_path)
stanza=$(conf_val stanza_name)
[ -n "$repo" ] && [ -n "$stanza" ] || die "_repo_path and _stanza_name must be set in $conf_file"
repo=$(abs_dir "$repo")
rman_conf=$repo/sys_rman.conf
tag="# sys_backup.sh repo=$repo"

is_local_ip() {
    case $1 in 127.*|localhost|'') return 0 ;; esac
    ip -o addr show 2>/dev/null | awk '{print $4}' | cut -d/ -f1 | grep -qxF "$1"
}

do_init() {
    local style data port user owner
    style=$(conf_val target_db_style)
    [ "$style" = single ] || die "only _target_db_style=single is served by this stand-in (got '$style')"
    is_local_ip "$(conf_val one_db_ip)" || die "the database host $(conf_val one_db_ip) is not this host"
    data=$(abs_dir "$(conf_val single_data_dir)")
    port=$(conf_val single_db_port)
    user=$(conf_val single_db_user)
    [ -f "$data/kingbase.conf" ] || die "$data is not a data directory"
    if [ -e "$repo" ]; then
        echo "[ERROR] repository path $repo already exists" >&2
        exit 1
    fi
    mkdir -p "$repo/log" "$repo/lock" "$repo/spool" || exit 1
    owner=$(stat -c %U "$data")
    if is_root && [ "$owner" != root ]; then
        chown -R "$owner:" "$repo" || exit 1
        runuser -u "$owner" -- test -w "$repo" || die "$owner cannot reach $repo (check the parent directories' permissions)"
    fi
    {
        echo "[global]"
        echo "repo1-path=$repo"
        echo "repo1-retention-full=$(conf_val repo_retention_full_count)"
        echo "log-path=$repo/log"
        echo "lock-path=$repo/lock"
        echo "spool-path=$repo/spool"
        echo "log-level-console=info"
        echo "log-level-file=off"
        echo "start-fast=$(conf_val start_fast)"
        echo "compress-type=$(conf_val compress_type)"
        echo
        echo "[$stanza]"
        echo "pg1-path=$data"
        echo "pg1-port=$port"
        echo "pg1-socket-path=$SOCKET_DIR"
        echo "pg1-user=$user"
    } > "$rman_conf" || exit 1
    if is_root && [ "$owner" != root ]; then chown "$owner:" "$rman_conf"; fi
    echo "sys_backup.sh: repository $repo created"

    # archive_command in kingbase.conf, in place of an earlier one.
    local line out
    line="archive_command = '$PGBACKREST --config=$rman_conf --stanza=$stanza archive-push %p'"
    out=$(awk -v l="$line" '/^#?[ \t]*archive_command[ \t]*=/ { if (!d) print l; d = 1; next } { print } END { if (!d) print l }' \
        "$data/kingbase.conf") || exit 1
    printf '%s\n' "$out" > "$data/kingbase.conf" || exit 1
    if as_owner "$data" "$PG_BIN/pg_ctl" status -D "$data" >/dev/null 2>&1; then
        as_owner "$data" "$PG_BIN/pg_ctl" reload -D "$data" >/dev/null || exit 1
    fi
    echo "sys_backup.sh: archive_command set"

    pgbr "$rman_conf" --stanza="$stanza" stanza-create || exit 1
    pgbr "$rman_conf" --stanza="$stanza" --type=full backup || exit 1
    echo "sys_backup.sh: first full backup done"
}

# The crontab without this repository's lines.
other_lines() {
    crontab -l 2>/dev/null | grep -vF "$tag"
}

do_start() {
    local t days hour rman
    rman=$STUB_BIN_DIR/sys_rman
    {
        other_lines
        for t in full diff incr; do
            days=$(conf_val "crond_${t}_days")
            hour=$(conf_val "crond_${t}_hour")
            [ "${days:-0}" -gt 0 ] 2>/dev/null || continue
            echo "0 $hour */$days * * $rman backup --config $rman_conf --stanza $stanza --type $t --archive-copy >/dev/null 2>&1 $tag"
        done
    } | crontab - || exit 1
    echo "sys_backup.sh: schedule started"
}

do_stop() {
    other_lines | crontab - || exit 1
    echo "sys_backup.sh: schedule stopped"
}

do_pause() {
    crontab -l 2>/dev/null | sed "\\|$tag|s|^\\([^#]\\)|#\\1|" | crontab - || exit 1
}

do_unpause() {
    crontab -l 2>/dev/null | sed "\\|$tag|s|^#||" | crontab - || exit 1
}

case $1 in
    init) do_init ;;
    start) do_start ;;
    stop) do_stop ;;
    pause) do_pause ;;
    unpause) do_unpause ;;
    *) die "usage: sys_backup.sh init|start|stop|pause|unpause" ;;
esac
