#!/bin/bash
#
# Checks that each of the given hosts can log in to every other given host over ssh without a
# password. Arguments: one user@host:port per host. Each host is reached from here, and from it
# the other hosts in turn, with password prompts disabled. Every failed login is printed as
# "user@host -> user@host failed"; the exit status is 0 when all logins work and 1 otherwise.
#
SSH_OPTS="-o BatchMode=yes -o StrictHostKeyChecking=no -o ConnectTimeout=10"

if [ $# -lt 1 ]; then
    echo "usage: $0 user@host:port [...]"
    exit 1
fi

failed=0
for from in "$@"; do
    from_login=${from%:*}
    from_port=${from##*:}
    for to in "$@"; do
        if [ "$from" = "$to" ]; then
            continue
        fi
        to_login=${to%:*}
        to_port=${to##*:}
        if ! ssh $SSH_OPTS -p "$from_port" "$from_login" \
                "ssh $SSH_OPTS -p $to_port $to_login true" < /dev/null > /dev/null 2>&1; then
            echo "$from_login -> $to_login failed"
            failed=1
        fi
    done
done

exit $failed
