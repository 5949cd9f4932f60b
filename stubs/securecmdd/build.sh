#!/bin/bash
# Builds the stand-in securecmdd package zip from package/: the layout the console unpacks and
# calls (securecmdd/bin/sys_HAscmdd.sh, securecmdd/share/sys_HAscmdd.conf with scmd_port,
# securecmdd/root_cmd/root_env_init.sh), plus securecmdd/share/authorized_keys, the keys the
# daemon accepts. The console logs in to the daemon with <user.home>/.ssh/id_rsa or id_ed25519, so
# each home given with --home gets an ed25519 key pair there when it has neither, and its public
# key goes into the zip.
# Usage: build.sh [-o OUT.zip] [--home DIR]... [--key FILE.pub]... [--port N] [--conf-dir DIR]
#                 [--listen ADDR]
#   -o          the zip to write (default: build/securecmdd.zip beside this script)
#   --home      a home whose ~/.ssh key may log in (default, when no --home/--key: $HOME)
#   --key       a public key file that may log in
#   --port, --conf-dir, --listen   scmd_port, scmd_conf_dir, scmd_listen in sys_HAscmdd.conf
set -e
here=$(cd "$(dirname "$(readlink -f "$0")")" && pwd -P)
out=$here/build/securecmdd.zip
homes=() keys=() settings=()
while [ $# -gt 0 ]; do
    case "$1" in
        -o) out=$2; shift 2 ;;
        --home) homes+=("$2"); shift 2 ;;
        --key) keys+=("$2"); shift 2 ;;
        --port) settings+=("scmd_port=$2"); shift 2 ;;
        --conf-dir) settings+=("scmd_conf_dir=$2"); shift 2 ;;
        --listen) settings+=("scmd_listen=$2"); shift 2 ;;
        *) echo "build.sh: unknown argument $1" >&2; exit 2 ;;
    esac
done
[ ${#homes[@]} -gt 0 ] || [ ${#keys[@]} -gt 0 ] || homes=("$HOME")
for h in "${homes[@]}"; do
    if [ ! -f "$h/.ssh/id_rsa" ] && [ ! -f "$h/.ssh/id_ed25519" ]; then
        mkdir -p "$h/.ssh" && chmod 700 "$h/.ssh"
        ssh-keygen -q -t ed25519 -N '' -C securecmdd-stand-in -f "$h/.ssh/id_ed25519"
    fi
    for k in id_rsa id_ed25519; do
        if [ -f "$h/.ssh/$k" ]; then
            [ -f "$h/.ssh/$k.pub" ] || ssh-keygen -y -f "$h/.ssh/$k" > "$h/.ssh/$k.pub"
            keys+=("$h/.ssh/$k.pub")
        fi
    done
done
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cp -a "$here/package/securecmdd" "$work/"
cat "${keys[@]}" > "$work/securecmdd/share/authorized_keys"
chmod 600 "$work/securecmdd/share/authorized_keys"
for s in "${settings[@]}"; do
    sed -i "s|^${s%%=*}=.*|$s|" "$work/securecmdd/share/sys_HAscmdd.conf"
done
chmod -R go-w "$work/securecmdd"
mkdir -p "$(dirname "$out")"
out=$(cd "$(dirname "$out")" && pwd -P)/$(basename "$out")
rm -f "$out"
(cd "$work" && python3 -m zipfile -c "$out" securecmdd)
echo "build.sh: wrote $out (keys: ${keys[*]})"
