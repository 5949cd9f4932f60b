#!/bin/bash
# Stand-in for the remote nodes the console opens SSH sessions to: Debian's openssh-server on
# 127.0.0.1, port 22, with password login for a test user and for root, and sftp. Idempotent:
# host keys and config live in a directory outside the repository, users and passwords are
# (re)set on every run, and a running instance started from here is left alone. Root gets an RSA
# key pair in /root/.ssh when it has none (the backup's cross-host SSH fix reads the OS user's
# ~/.ssh/id_rsa.pub on each host), and may log in here with it (the backup's cross-host SSH check
# logs in to the database host, this host, before going on to the other hosts).
# Environment (with defaults):
#   KC_ROOT_PASSWORD  root's password                       (default: rootpw123)
#   KC_TEST_USER      the test user, created when missing     (default: kctest)
#   KC_TEST_PASSWORD  the test user's password               (default: kctest123)
#   STUBS_SSHD_DIR    host keys, config and pid file         (default: /var/tmp/stubs-sshd)
#   STUBS_SSHD_PORT   the port on 127.0.0.1                  (default: 22)
# Must run as root.
set -e
dir=${STUBS_SSHD_DIR:-/var/tmp/stubs-sshd}
port=${STUBS_SSHD_PORT:-22}
test_user=${KC_TEST_USER:-kctest}
[ "$(id -u)" = 0 ] || { echo "sshd/start.sh: must run as root" >&2; exit 1; }
[ -x /usr/sbin/sshd ] || { echo "sshd/start.sh: openssh-server is not installed" >&2; exit 1; }

# Users and passwords first, so a rerun with other passwords takes effect.
id "$test_user" >/dev/null 2>&1 || useradd --create-home --shell /bin/bash "$test_user"
echo "$test_user:${KC_TEST_PASSWORD:-kctest123}" | chpasswd
echo "root:${KC_ROOT_PASSWORD:-rootpw123}" | chpasswd
if [ ! -f /root/.ssh/id_rsa ]; then
    mkdir -p /root/.ssh && chmod 700 /root/.ssh
    ssh-keygen -q -t rsa -N '' -C stubs-sshd -f /root/.ssh/id_rsa
fi
[ -f /root/.ssh/id_rsa.pub ] || ssh-keygen -y -f /root/.ssh/id_rsa > /root/.ssh/id_rsa.pub
if ! grep -qxF "$(cat /root/.ssh/id_rsa.pub)" /root/.ssh/authorized_keys 2>/dev/null; then
    cat /root/.ssh/id_rsa.pub >> /root/.ssh/authorized_keys && chmod 600 /root/.ssh/authorized_keys
fi

pid=$(cat "$dir/sshd.pid" 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    echo "sshd/start.sh: already running (pid $pid) on 127.0.0.1:$port"
    exit 0
fi
if ss -Hltn "sport = :$port" | grep -Eq "(127\.0\.0\.1|0\.0\.0\.0|\*|\[::\]):$port\b"; then
    echo "sshd/start.sh: something else already listens on port $port; not started" >&2
    exit 1
fi

mkdir -p "$dir" /run/sshd
chmod 700 "$dir"
for t in rsa ecdsa ed25519; do
    [ -f "$dir/ssh_host_${t}_key" ] || ssh-keygen -q -t "$t" -N '' -f "$dir/ssh_host_${t}_key"
done
cat > "$dir/sshd_config" <<CONF
Port $port
ListenAddress 127.0.0.1
HostKey $dir/ssh_host_rsa_key
HostKey $dir/ssh_host_ecdsa_key
HostKey $dir/ssh_host_ed25519_key
PidFile $dir/sshd.pid
PermitRootLogin yes
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
Subsystem sftp internal-sftp
CONF
/usr/sbin/sshd -t -f "$dir/sshd_config"
/usr/sbin/sshd -f "$dir/sshd_config"
for _ in $(seq 50); do
    [ -s "$dir/sshd.pid" ] && break
    sleep 0.1
done
echo "sshd/start.sh: sshd running (pid $(cat "$dir/sshd.pid")) on 127.0.0.1:$port; users root and $test_user"
