#!/bin/bash
# Stand-in for the hosts of a read-write cluster: "nodes" of this machine on the loopback
# addresses 127.0.0.2, 127.0.0.3, ... Each node is a mount namespace of its own (unshare -m) in
# which private directories are bind-mounted over the paths a cluster deploys to, so that nodes
# sharing one deploy path do not see each other's files: /home/<user>/cluster for each node user,
# /opt/kes (securecmdd's config dir and the arping copy at /opt/kes/bin), /root (root's home, where
# a backup repository is by default, with an RSA key pair of the node's own), /tmp (the database
# server's socket directory), and a copy of /etc and of /usr/bin/crontab taken at the node's first
# start (the system files the console's fixes change as root), a netstat that shows only the
# node's own sockets; it also has its own System V IPC
# namespace (kernel.sem). The install dir of this checkout (kes) is private there, as on a host of
# its own: its server root db/V9 (the console's default deploy dir for a repository node, and the
# deploy path of a converted instance of this host) and the default data dirs of its instances
# (kes_instance*) start empty, owned by the first node user, and the stand-ins' shared shell code
# a tree deployed there reaches (Server/bin/../../../../lib) is a copy, so it is found even when
# the checkout lies under /tmp. In each namespace run
# an sshd on <address>:22 (password login, like stubs/sshd) and the securecmdd stand-in of
# stubs/securecmdd, installed for the node user in /home/<user>/cluster/securecmdd_1.1 and
# listening on <address>:8890; every program a console session starts there (database servers,
# repmgrd) stays in the node's namespace. The node users also get a key pair (kept in the state
# dir) that every node's securecmdd accepts, which the cluster programs use between nodes.
# Usage:
#   nodes.sh start [N] [--home DIR]...   start nodes 127.0.0.2 .. 127.0.0.(N+1) (default N=2), or
#                                        add keys to running ones; each --home DIR is a console
#                                        user.home whose ~/.ssh key may log in to securecmdd
#   nodes.sh stop                        stop every node: all processes in its namespace
#   nodes.sh wipe                        stop, then remove the nodes' private directories
#   nodes.sh status
# Environment: STUBS_CLUSTER_NET (the nodes' first three address bytes, default 127.0.0),
# STUBS_CLUSTER_DIR (state, default /var/tmp/stubs-cluster), STUBS_CLUSTER_USERS
# (node users, default "kctest"; each must exist, passwords come from stubs/sshd/start.sh; the
# first one owns the private install dir).
# Must run as root.
set -e
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
net=${STUBS_CLUSTER_NET:-127.0.0}
state=${STUBS_CLUSTER_DIR:-/var/tmp/stubs-cluster}
users=${STUBS_CLUSTER_USERS:-kctest}
[ "$(id -u)" = 0 ] || { echo "nodes.sh: must run as root" >&2; exit 1; }

node_ns() { readlink "/proc/$1/ns/mnt" 2>/dev/null; }

# Pids of every process in node $1's namespace (found through its sshd).
node_pids() {
    local pid ns p
    pid=$(cat "$state/node$1/sshd.pid" 2>/dev/null) || return 0
    ns=$(node_ns "$pid") || return 0
    [ -n "$ns" ] && [ "$ns" != "$(node_ns $$)" ] || return 0
    for p in /proc/[0-9]*; do
        [ "$(node_ns "${p#/proc/}")" = "$ns" ] && echo "${p#/proc/}"
    done
    return 0
}

running() {
    local pid
    pid=$(cat "$state/node$1/sshd.pid" 2>/dev/null) && kill -0 "$pid" 2>/dev/null
}

# The key pair each node user uses towards the other nodes' securecmdd.
user_key() {
    local u=$1 d=$state/ssh/$1
    if [ ! -f "$d/id_ed25519" ]; then
        mkdir -p "$d"
        ssh-keygen -q -t ed25519 -N '' -C cluster-node -f "$d/id_ed25519"
    fi
    chown -R "$u:" "$d"; chmod 700 "$d"; chmod 755 "$state/ssh"
    echo "$d/id_ed25519.pub"
}

# Appends the keys to a node's securecmdd authorized_keys files.
add_keys() {
    local i=$1 u f k
    shift
    for u in $users; do
        f=$state/node$i/cluster-$u/securecmdd_1.1/share/authorized_keys
        [ -f "$f" ] || continue
        for k in "$@"; do
            grep -qxF "$(cat "$k")" "$f" || cat "$k" >> "$f"
        done
    done
}

start_node() {
    local i=$1 ip=$net.$1 n=$state/node$1 u t
    mkdir -p "$n/optkes/bin" "$n/optkes/etc" "$n/tmp" /run/sshd /opt/kes
    chmod 1777 "$n/tmp"; chmod 755 "$n" "$n/optkes" "$n/optkes/bin" "$n/optkes/etc"
    # The node's programs find this state dir (the node users' keys) here: their sessions do not
    # inherit STUBS_CLUSTER_DIR.
    echo "$state" > "$n/optkes/etc/stubs-cluster-dir"
    # arping where the cluster expects it (/opt/kes/bin), owned by root and set-uid.
    if [ -x /usr/sbin/arping ]; then
        cp /usr/sbin/arping "$n/optkes/bin/arping"; chmod 4755 "$n/optkes/bin/arping"
    fi
    for u in $users; do
        id "$u" >/dev/null 2>&1 || { echo "nodes.sh: user $u is missing (run stubs/sshd/start.sh)" >&2; exit 1; }
        mkdir -p "$n/cluster-$u" "/home/$u/cluster"
        chown "$u:" "$n/cluster-$u" "/home/$u/cluster"
        # A server tree deployed to /home/<user>/cluster/<name>/Server finds the stand-ins' shared
        # shell code (Server/bin/../../../../lib) here: a copy, since a link into this checkout
        # would point nowhere inside a node when the checkout lies under its private /tmp.
        rm -rf "/home/$u/lib"; cp -a "$here/../kes/lib" "/home/$u/lib"
    done
    mkdir -p "$n/kes/db/V9" "$n/server-root"; chmod 755 "$n/kes" "$n/server-root"
    # root's home, with the key pair the backup's cross-host SSH fix reads (~/.ssh/id_rsa.pub).
    if [ ! -f "$n/root/.ssh/id_rsa" ]; then
        mkdir -p "$n/root/.ssh"; chmod 700 "$n/root" "$n/root/.ssh"
        ssh-keygen -q -t rsa -N '' -C "root@$ip" -f "$n/root/.ssh/id_rsa"
    fi
    chown "${users%% *}:" "$n/kes" "$n/server-root"
    rm -rf "$n/kes/lib"; cp -a "$here/../kes/lib" "$n/kes/lib"
    # The node's own system files, which the console's "change system" fixes edit as root.
    [ -d "$n/etc" ] || cp -a /etc "$n/etc"
    [ -f "$n/crontab" ] || cp -p /usr/bin/crontab "$n/crontab"
    # The nodes share one network: the node's netstat shows only the sockets of its own address
    # (or of all addresses), as a host of its own would.
    [ -f "$state/netstat.real" ] || cp -p /usr/bin/netstat "$state/netstat.real"
    printf '#!/bin/bash\n%s "$@" | awk %s\n' "$state/netstat.real" \
        "'NR <= 2 || \$4 ~ /^($ip|0\\.0\\.0\\.0|::|\\[::\\]):/ || \$4 ~ /^:::/'" > "$n/netstat"
    chmod 755 "$n/netstat"
    for t in rsa ecdsa ed25519; do
        [ -f "$state/hostkeys/ssh_host_${t}_key" ] || { mkdir -p "$state/hostkeys"; ssh-keygen -q -t "$t" -N '' -f "$state/hostkeys/ssh_host_${t}_key"; }
    done
    cat > "$n/sshd_config" <<CONF
Port 22
ListenAddress $ip
HostKey $state/hostkeys/ssh_host_rsa_key
HostKey $state/hostkeys/ssh_host_ecdsa_key
HostKey $state/hostkeys/ssh_host_ed25519_key
PidFile $n/sshd.pid
PermitRootLogin yes
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
Subsystem sftp internal-sftp
CONF
    /usr/sbin/sshd -t -f "$n/sshd_config"
    rm -f "$n/sshd.pid"
    # The namespace: private mounts, then sshd and securecmdd, which keep it alive.
    NODE_DIR=$n NODE_IP=$ip NODE_USERS=$users SCMD_ZIP=$state/securecmdd.zip \
    KES_DIR=$(cd "$here/../kes" && pwd -P) \
    unshare -m -i --propagation private -- bash -ec '
        for u in $NODE_USERS; do mount --bind "$NODE_DIR/cluster-$u" "/home/$u/cluster"; done
        mount --bind "$NODE_DIR/optkes" /opt/kes
        mount --bind "$NODE_DIR/root" /root
        mount --bind "$NODE_DIR/tmp" /tmp
        mkdir -p "$KES_DIR"
        mount --bind "$NODE_DIR/kes" "$KES_DIR"
        mount --bind "$NODE_DIR/server-root" "$KES_DIR/db/V9"
        mount --bind "$NODE_DIR/etc" /etc
        mount --bind "$NODE_DIR/crontab" /usr/bin/crontab
        mount --bind "$NODE_DIR/netstat" /usr/bin/netstat
        /usr/sbin/sshd -f "$NODE_DIR/sshd_config"
        for u in $NODE_USERS; do
            d=/home/$u/cluster/securecmdd_1.1
            if [ ! -x "$d/bin/sys_HAscmdd.sh" ]; then
                rm -rf /home/$u/cluster/securecmdd "$d"
                runuser -u "$u" -- unzip -qo "$SCMD_ZIP" -d "/home/$u/cluster"
                runuser -u "$u" -- mv "/home/$u/cluster/securecmdd" "$d"
            fi
            sed -i "s/^scmd_listen=.*/scmd_listen=$NODE_IP/" "$d/share/sys_HAscmdd.conf"
            "$d/root_cmd/root_env_init.sh" "$u" >/dev/null
            (cd / && runuser -u "$u" -- "$d/bin/sys_HAscmdd.sh" init >/dev/null && runuser -u "$u" -- "$d/bin/sys_HAscmdd.sh" start >/dev/null)
        done
    '
    for _ in $(seq 50); do [ -s "$n/sshd.pid" ] && break; sleep 0.1; done
    echo "nodes.sh: node $ip running (sshd :22, securecmdd :8890; users $users)"
}

stop_node() {
    local i=$1 pids p
    pids=$(node_pids "$i")
    [ -n "$pids" ] || { rm -f "$state/node$i/sshd.pid"; return 0; }
    # Database servers first (their postmasters, fast shutdown), so they stop cleanly.
    for p in $pids; do
        [ "$(cat /proc/$p/comm 2>/dev/null)" = postgres ] || continue
        [ "$(cat /proc/$(ps -o ppid= -p "$p" | tr -d ' ')/comm 2>/dev/null)" = postgres ] || kill -INT "$p" 2>/dev/null || true
    done
    for _ in $(seq 100); do
        left=0
        for p in $pids; do [ "$(cat /proc/$p/comm 2>/dev/null)" = postgres ] && left=1; done
        [ $left = 0 ] && break
        sleep 0.1
    done
    for p in $(node_pids "$i"); do kill "$p" 2>/dev/null || true; done
    sleep 0.3
    for p in $(node_pids "$i"); do kill -9 "$p" 2>/dev/null || true; done
    rm -f "$state/node$i/sshd.pid"
    echo "nodes.sh: node $net.$i stopped"
}

all_nodes() {
    local d
    for d in "$state"/node*; do [ -d "$d" ] && echo "${d##*/node}"; done | sort -n
}

cmd=${1:-status}; shift || true
case $cmd in
    start)
        count=2 homes=()
        while [ $# -gt 0 ]; do
            case $1 in
                --home) homes+=(--home "$2"); shift ;;
                [0-9]*) count=$1 ;;
                *) echo "nodes.sh: unknown argument $1" >&2; exit 2 ;;
            esac
            shift
        done
        mkdir -p "$state"; chmod 755 "$state"
        keys=()
        for u in $users; do keys+=("$(user_key "$u")"); done
        for h in "${homes[@]}"; do
            [ "$h" = --home ] && continue
            mkdir -p "$h"
            # build.sh makes a key pair in the home when it has none; only the public key is used.
            "$here/../securecmdd/build.sh" -o "$state/home-key.zip" --home "$h" >/dev/null
            rm -f "$state/home-key.zip"
            for k in "$h/.ssh/id_rsa.pub" "$h/.ssh/id_ed25519.pub"; do [ -f "$k" ] && keys+=("$k"); done
        done
        keyargs=()
        for k in "${keys[@]}"; do keyargs+=(--key "$k"); done
        "$here/../securecmdd/build.sh" -o "$state/securecmdd.zip" "${keyargs[@]}" >/dev/null
        for i in $(seq 2 $((count + 1))); do
            running "$i" || start_node "$i"
            add_keys "$i" "${keys[@]}"
        done ;;
    stop)
        for i in $(all_nodes); do stop_node "$i"; done ;;
    wipe)
        for i in $(all_nodes); do stop_node "$i"; rm -rf "$state/node$i"; done ;;
    status)
        for i in $(all_nodes); do
            if running "$i"; then echo "$net.$i running ($(node_pids "$i" | wc -l) processes)"; else echo "$net.$i stopped"; fi
        done ;;
    *) echo "usage: nodes.sh start [N] [--home DIR]... | stop | wipe | status" >&2; exit 2 ;;
esac
