#!/bin/bash
# Stand-in for the database server's sys_backup.sh: sys_backup.sh init|start|stop|pause|unpause.
# It reads sys_backup.conf from its own directory (_key=value lines, as the console writes them).
#   init   creates the repository _repo_path (refused when the path exists) with R/sys_rman.conf,
#          points the instance's archive_command at it (reloading a running server), creates the
#          stanza with Debian's pgbackrest and takes a first full backup. Only a single instance
#          (_target_db_style=single) whose data directory is on this host is served. The instance
#          may archive with archive_mode=always (the create wizard's default): it is the only
#          server archiving to its repository, so pgbackrest's archive-mode-check is turned off.
#   start  puts the schedule into the caller's crontab: one line per backup type whose _crond_*_days
#          is above 0, "0 <hour> */<days> * *", running sys_rman backup; stop removes those lines;
#          pause and unpause comment them out and back in. The lines end in a tag naming the
#          repository, so tasks of other repositories are left alone.
# As root, the repository belongs to the data directory's owner and pgbackrest runs as that user.
# A repository node (init run over ssh on a host other than _one_db_ip, e.g. a node of
# stubs/cluster/nodes.sh): the repository R there belongs to the caller and names the database host
# as pg1-host, reached over ssh as the caller (the cross-host login the console checks). init runs
# "sys_backup.sh db-host <repo ip> <repo user>" there, the conf on stdin, which makes R on the
# database host too (the console checks and removes R on both): its sys_rman.conf names the
# repository node as repo1-host, for archive_command (run by the data directory's owner, with a key
# pair in R whose public key init adds to the caller's authorized_keys, tagged with R).
. "$(dirname "$(readlink -f "$0")")/../../../../lib/common.sh"
. "$(dirname "$(readlink -f "$0")")/../../../../lib/backup.sh"

conf_file=$STUB_BIN_DIR/sys_backup.conf
if [ "$1" = db-host ]; then
    conf_file=$(mktemp) && trap 'rm -f "$conf_file"' EXIT && cat > "$conf_file" || exit 1
fi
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
    # On a stand-in cluster node, this host is the address the session came in on.
    if [ -f /opt/kes/etc/stubs-cluster-dir ]; then
        local ip=$1
        set -- $SSH_CONNECTION
        [ "$ip" = "$3" ]
        return
    fi
    case $1 in 127.*|localhost|'') return 0 ;; esac
    ip -o addr show 2>/dev/null | awk '{print $4}' | cut -d/ -f1 | grep -qxF "$1"
}

# ssh_opts: how the stand-in's ssh calls log in: keys only, any host key.
ssh_opts=(-o BatchMode=yes -o StrictHostKeyChecking=no -o UserKnownHostsFile=/dev/null -o LogLevel=error)

# make_repo OWNER: creates the repository directory, refused when it exists. As root, a parent
# directory the owner may not pass (root's default repository is /root/backup) gets search
# permission for others, since the owner's server archives into the repository.
make_repo() {
    local d=$repo parents=()
    if [ -e "$repo" ]; then
        echo "[ERROR] repository path $repo already exists" >&2
        exit 1
    fi
    mkdir -p "$repo/log" "$repo/lock" "$repo/spool" || exit 1
    if is_root && [ "$1" != root ]; then
        chown -R "$1:" "$repo" || exit 1
        while d=$(dirname "$d"); [ "$d" != / ]; do parents=("$d" "${parents[@]}"); done
        for d in "${parents[@]}"; do
            runuser -u "$1" -- test -x "$d" && continue
            chmod o+x "$d" && echo "sys_backup.sh: others may now pass $d (for $1)" || exit 1
        done
        runuser -u "$1" -- test -w "$repo" || die "$1 cannot reach $repo (check the parent directories' permissions)"
    fi
}

# global_conf: the [global] lines every sys_rman.conf starts with.
global_conf() {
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
        echo "archive-mode-check=n"
}

# pg_conf: the stanza's lines for the instance of the conf.
pg_conf() {
        echo "pg1-path=$(abs_dir "$(conf_val single_data_dir)")"
        echo "pg1-port=$(conf_val single_db_port)"
        echo "pg1-socket-path=$SOCKET_DIR"
        echo "pg1-user=$(conf_val single_db_user)"
}

# ssh_wrapper [KEY]: R/ssh, the ssh command pgbackrest uses (cmd-ssh).
ssh_wrapper() {
    printf '#!/bin/sh\nexec ssh %s %s "$@"\n' "${1:+-i $1}" "${ssh_opts[*]}" > "$repo/ssh" && chmod 755 "$repo/ssh"
}

do_init() {
    local style data owner
    style=$(conf_val target_db_style)
    [ "$style" = single ] || die "only _target_db_style=single is served by this stand-in (got '$style')"
    is_local_ip "$(conf_val one_db_ip)" || { init_repo_node "$(conf_val one_db_ip)"; return; }
    data=$(abs_dir "$(conf_val single_data_dir)")
    [ -f "$data/kingbase.conf" ] || die "$data is not a data directory"
    owner=$(stat -c %U "$data")
    make_repo "$owner"
    {
        global_conf
        echo
        echo "[$stanza]"
        pg_conf
    } > "$rman_conf" || exit 1
    if is_root && [ "$owner" != root ]; then chown "$owner:" "$rman_conf"; fi
    echo "sys_backup.sh: repository $repo created"
    set_archive_command "$data"

    pgbr "$rman_conf" --stanza="$stanza" stanza-create || exit 1
    pgbr "$rman_conf" --stanza="$stanza" --type=full backup || exit 1
    echo "sys_backup.sh: first full backup done"
}

# set_archive_command DATA: archive_command in kingbase.conf, in place of an earlier one.
set_archive_command() {
    local data=$1 line out
    line="archive_command = '$PGBACKREST --config=$rman_conf --stanza=$stanza archive-push %p'"
    out=$(awk -v l="$line" '/^#?[ \t]*archive_command[ \t]*=/ { if (!d) print l; d = 1; next } { print } END { if (!d) print l }' \
        "$data/kingbase.conf") || exit 1
    printf '%s\n' "$out" > "$data/kingbase.conf" || exit 1
    if as_owner "$data" "$PG_BIN/pg_ctl" status -D "$data" >/dev/null 2>&1; then
        as_owner "$data" "$PG_BIN/pg_ctl" reload -D "$data" >/dev/null || exit 1
    fi
    echo "sys_backup.sh: archive_command set"
}

# init_repo_node DB_IP: init on a repository node for the instance on DB_IP.
init_repo_node() {
    local db=$1 me user home key
    me=$(set -- $SSH_CONNECTION; echo "$3")
    [ -n "$me" ] || die "the database host $db is not this host, and this is no ssh session"
    user=$(id -un)
    make_repo "$user"
    ssh_wrapper
    {
        global_conf
        echo "cmd-ssh=$repo/ssh"
        echo
        echo "[$stanza]"
        echo "pg1-host=$db"
        echo "pg1-host-user=$user"
        echo "pg1-host-config=$rman_conf"
        pg_conf
    } > "$rman_conf" || exit 1
    echo "sys_backup.sh: repository $repo created"
    key=$(ssh "${ssh_opts[@]}" "$user@$db" "$(printf '%q ' "$(conf_val single_bin_dir)/sys_backup.sh" db-host "$me" "$user")" \
        < "$conf_file" | tail -n 1)
    case $key in ssh-*) ;; *) die "the database host's part failed on $db (ssh as $user)" ;; esac
    home=$(getent passwd "$user" | cut -d: -f6)
    mkdir -p "$home/.ssh" && chmod 700 "$home/.ssh" || exit 1
    { grep -vF "$tag" "$home/.ssh/authorized_keys" 2>/dev/null; echo "$key"; } > "$home/.ssh/authorized_keys.new" &&
        mv "$home/.ssh/authorized_keys.new" "$home/.ssh/authorized_keys" && chmod 600 "$home/.ssh/authorized_keys" || exit 1
    echo "sys_backup.sh: $db may archive to this repository"

    pgbr "$rman_conf" --stanza="$stanza" stanza-create || exit 1
    pgbr "$rman_conf" --stanza="$stanza" --type=full backup || exit 1
    echo "sys_backup.sh: first full backup done"
}

# do_db_host REPO_IP REPO_USER: the database host's part of init_repo_node; prints the public key
# of the data directory's owner last.
do_db_host() {
    local data owner
    data=$(abs_dir "$(conf_val single_data_dir)")
    [ -f "$data/kingbase.conf" ] || die "$data is not a data directory"
    owner=$(stat -c %U "$data")
    make_repo "$owner"
    ssh-keygen -q -t ed25519 -N '' -C "$tag" -f "$repo/ssh_key" || exit 1
    ssh_wrapper "$repo/ssh_key"
    {
        global_conf
        echo "repo1-host=$1"
        echo "repo1-host-user=$2"
        echo "repo1-host-config=$rman_conf"
        echo "cmd-ssh=$repo/ssh"
        echo
        echo "[$stanza]"
        pg_conf
    } > "$rman_conf" || exit 1
    if is_root && [ "$owner" != root ]; then chown -R "$owner:" "$repo"; fi
    set_archive_command "$data" >&2
    cat "$repo/ssh_key.pub"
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
    db-host) do_db_host "$2" "$3" ;;
    *) die "usage: sys_backup.sh init|start|stop|pause|unpause" ;;
esac
