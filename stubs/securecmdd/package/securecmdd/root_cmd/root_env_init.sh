#!/bin/bash
# Stand-in for the securecmdd package's root set-up, "root_env_init.sh <user>", run as root before
# a user other than root runs bin/sys_HAscmdd.sh: makes that user's config directory
# <scmd_conf_dir>/<user> (default /opt/kes/etc/<user>, where init writes securecmdd_config) and
# sshd's privilege-separation directory.
user=${1:?usage: root_env_init.sh <user>}
[ "$(id -u)" = 0 ] || { echo "[ERROR] root_env_init.sh must run as root" >&2; exit 1; }
id "$user" >/dev/null 2>&1 || { echo "[ERROR] no such user: $user" >&2; exit 1; }
root=$(cd "$(dirname "$(readlink -f "$0")")/.." && pwd -P)
conf_dir=$(sed -n 's/^scmd_conf_dir=//p' "$root/share/sys_HAscmdd.conf" 2>/dev/null | tail -n 1)
conf_dir=${conf_dir:-/opt/kes/etc}
mkdir -p "$conf_dir/$user" /run/sshd || exit 1
chown "$user:$(id -gn "$user")" "$conf_dir/$user" && chmod 755 "$conf_dir" "$conf_dir/$user" || exit 1
echo "root environment ready for $user: $conf_dir/$user"
