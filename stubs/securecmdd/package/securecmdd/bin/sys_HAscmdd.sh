#!/bin/bash
# Stand-in for the securecmdd package's control script, "sys_HAscmdd.sh init|start|stop|restart|
# uninstall|status". The daemon is a copy of this node's /usr/sbin/sshd, placed at bin/securecmdd
# (so /proc/<pid>/exe points into this bin directory), run by the user who calls this script on
# scmd_port (share/sys_HAscmdd.conf) with key login only: the keys in share/authorized_keys, which
# build.sh wrote. init writes the daemon's config to <scmd_conf_dir>[/<user>]/securecmdd_config
# ("Port N", read by the console's checks); for a user other than root, root_cmd/root_env_init.sh
# must have made that directory first. Host keys go to etc/, the pid file to run/.
bin=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
root=$(dirname "$bin")
conf_file=$root/share/sys_HAscmdd.conf
conf() { sed -n "s/^$1=//p" "$conf_file" 2>/dev/null | tail -n 1; }
port=$(conf scmd_port); port=${port:-8890}
conf_dir=$(conf scmd_conf_dir); conf_dir=${conf_dir:-/opt/kes/etc}
user=$(id -un)
[ "$user" = root ] || conf_dir=$conf_dir/$user
config=$conf_dir/securecmdd_config
daemon=$bin/securecmdd
pid_file=$root/run/securecmdd.pid

# The address to listen on: scmd_listen, else the loopback address this session came in on
# (SSH_CONNECTION's third field), else 127.0.0.1.
listen_address() {
    local a
    a=$(conf scmd_listen)
    if [ -z "$a" ]; then
        a=$(echo "${SSH_CONNECTION:-}" | awk '{print $3}')
        case "$a" in 127.*) ;; *) a=127.0.0.1 ;; esac
    fi
    echo "$a"
}

running_pid() {
    local pid
    pid=$(cat "$pid_file" 2>/dev/null)
    [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && echo "$pid"
}

do_init() {
    if ! mkdir -p "$conf_dir" 2>/dev/null || [ ! -w "$conf_dir" ]; then
        echo "[ERROR] $conf_dir is missing or not writable for $user (run root_cmd/root_env_init.sh $user as root)"
        return 1
    fi
    mkdir -p "$root/etc" "$root/run" && chmod 700 "$root/etc"
    if ! cmp -s /usr/sbin/sshd "$daemon"; then
        cp /usr/sbin/sshd "$daemon.new" && mv -f "$daemon.new" "$daemon" || {
            echo "[ERROR] cannot copy /usr/sbin/sshd to $daemon"; return 1; }
    fi
    for t in ed25519 rsa; do
        [ -f "$root/etc/ssh_host_${t}_key" ] || ssh-keygen -q -t "$t" -N '' -f "$root/etc/ssh_host_${t}_key" || return 1
    done
    chmod 600 "$root/share/authorized_keys" 2>/dev/null
    cat > "$config" <<CONF
Port $port
ListenAddress $(listen_address)
HostKey $root/etc/ssh_host_ed25519_key
HostKey $root/etc/ssh_host_rsa_key
PidFile $pid_file
AuthorizedKeysFile $root/share/authorized_keys
PubkeyAuthentication yes
PasswordAuthentication no
KbdInteractiveAuthentication no
PermitRootLogin prohibit-password
AllowUsers $user
UsePAM no
Subsystem sftp internal-sftp
CONF
    if ! out=$("$daemon" -t -f "$config" 2>&1); then
        echo "[ERROR] $out"
        return 1
    fi
    echo "securecmdd initialised: $config (port $port)"
}

do_start() {
    local pid
    pid=$(running_pid)
    if [ -n "$pid" ]; then
        echo "securecmdd already running (pid $pid)"
        return 0
    fi
    [ -f "$config" ] && [ -x "$daemon" ] || { echo "securecmdd is not initialised (run init)" >&2; return 1; }
    [ "$(id -u)" = 0 ] && mkdir -p /run/sshd
    "$daemon" -f "$config" || return 1
    for _ in $(seq 50); do
        pid=$(running_pid) && break
        sleep 0.1
    done
    [ -n "$pid" ] || { echo "securecmdd did not start" >&2; return 1; }
    echo "securecmdd started (pid $pid, port $port)"
}

do_stop() {
    local pid
    pid=$(running_pid)
    if [ -z "$pid" ]; then
        echo "securecmdd not running"
        rm -f "$pid_file"
        return 0
    fi
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && { echo "securecmdd (pid $pid) did not stop" >&2; return 1; }
    rm -f "$pid_file"
    echo "securecmdd stopped (pid $pid)"
}

do_uninstall() {
    do_stop || return 1
    rm -f "$config" "$daemon"
    rm -rf "$root/etc" "$root/run"
    echo "securecmdd uninstalled"
}

case "${1:-}" in
    init) do_init ;;
    start) do_start ;;
    stop) do_stop ;;
    restart) do_stop && do_start ;;
    uninstall) do_uninstall ;;
    status) pid=$(running_pid) && echo "securecmdd running (pid $pid)" || { echo "securecmdd not running"; exit 3; } ;;
    *) echo "usage: $0 init|start|stop|restart|uninstall|status" >&2; exit 2 ;;
esac
