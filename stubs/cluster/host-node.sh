#!/bin/bash
# Stand-in for this host as a node of a read-write cluster, for converting one of its instances
# into a cluster with nodes.sh's nodes as the other hosts: a securecmdd (the stand-in of
# stubs/securecmdd) run by the node user on <net>.1:8890 in this host's own namespace, accepting
# the node users' keys (made by nodes.sh) and the keys of the console homes given; its sessions
# get STUBS_CLUSTER_DIR, so the cluster programs run here reach the nodes with those keys. It is
# installed under <state>/host; nothing else of this host is changed. Start nodes.sh first.
# Usage:
#   host-node.sh start [--home DIR]...   start it (or add keys to the running one)
#   host-node.sh stop                    stop it and remove <state>/host
# Environment: STUBS_CLUSTER_NET, STUBS_CLUSTER_DIR, STUBS_CLUSTER_USERS as for nodes.sh (the
# first user runs the daemon: the owner of the instance to convert, e.g. kingbase, the wizard's
# default deploy user, for one a console run as root created). Must run as root.
set -e
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
net=${STUBS_CLUSTER_NET:-127.0.0}
state=${STUBS_CLUSTER_DIR:-/var/tmp/stubs-cluster}
users=${STUBS_CLUSTER_USERS:-kctest}
user=${users%% *}
dir=$state/host
scmd=$dir/securecmdd
[ "$(id -u)" = 0 ] || { echo "host-node.sh: must run as root" >&2; exit 1; }

case ${1:-} in
    start)
        shift
        keys=()
        while [ $# -gt 0 ]; do
            case $1 in
                --home) keys+=(--home "$2"); shift 2 ;;
                *) echo "host-node.sh: unknown argument $1" >&2; exit 2 ;;
            esac
        done
        for u in $users; do
            [ -f "$state/ssh/$u/id_ed25519.pub" ] || { echo "host-node.sh: start nodes.sh first" >&2; exit 1; }
            keys+=(--key "$state/ssh/$u/id_ed25519.pub")
        done
        mkdir -p "$dir"; chmod 755 "$dir"
        "$here/../securecmdd/build.sh" -o "$dir/securecmdd.zip" "${keys[@]}" \
            --listen "$net.1" --conf-dir "$dir/etc" >/dev/null
        if [ -x "$scmd/bin/sys_HAscmdd.sh" ]; then
            # Running: only the keys change.
            unzip -p "$dir/securecmdd.zip" securecmdd/share/authorized_keys > "$scmd/share/authorized_keys"
        else
            rm -rf "$scmd"
            unzip -qo "$dir/securecmdd.zip" -d "$dir"
            chown -R "$user:" "$scmd"
            "$scmd/root_cmd/root_env_init.sh" "$user" >/dev/null
            (cd / && runuser -u "$user" -- "$scmd/bin/sys_HAscmdd.sh" init >/dev/null)
            # The state dir may lie in a world-writable dir (/var/tmp), which sshd's StrictModes refuses.
            printf 'SetEnv STUBS_CLUSTER_DIR=%s\nStrictModes no\n' "$state" >> "$dir/etc/$user/securecmdd_config"
            (cd / && runuser -u "$user" -- "$scmd/bin/sys_HAscmdd.sh" start >/dev/null)
        fi
        echo "host-node.sh: this host is node $net.1 (securecmdd :8890, user $user)" ;;
    stop)
        if [ -x "$scmd/bin/sys_HAscmdd.sh" ]; then
            (cd / && runuser -u "$user" -- "$scmd/bin/sys_HAscmdd.sh" stop >/dev/null) || true
        fi
        rm -rf "$dir" ;;
    *) echo "usage: host-node.sh start [--home DIR]... | stop" >&2; exit 2 ;;
esac
