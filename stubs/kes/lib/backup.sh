# Shared by the stand-ins sys_backup.sh and sys_rman in Server/bin, which hand on to Debian's
# pgbackrest (package pgbackrest) and cron. Sourced after common.sh, not run. A repository R holds
# R/sys_rman.conf, pgbackrest's own configuration file (INI: [global] repo1-path=R, log and lock
# paths under R; [<stanza>] pg1-path, pg1-port, pg1-socket-path, pg1-user). As root, pgbackrest
# runs as the owner of the repository, which sys_backup.sh init makes the data directory's owner.

PGBACKREST=/usr/bin/pgbackrest
[ -x "$PGBACKREST" ] || die "pgbackrest is not installed (package pgbackrest)"

# ini_get FILE SECTION KEY: prints the value of KEY in [SECTION] of FILE.
ini_get() {
    awk -v s="[$2]" -v k="$3" '
        /^\[/ { in_s = ($0 == s); next }
        in_s && index($0, k "=") == 1 { print substr($0, length(k) + 2); exit }' "$1"
}

# as_repo_owner R CMD...: runs CMD as the owner of the repository directory R when root.
as_repo_owner() {
    local repo=$1
    shift
    if is_root && [ "$(stat -c %U "$repo")" != root ]; then
        (cd / && runuser -u "$(stat -c %U "$repo")" -- "$@")
    else
        (cd / && "$@")
    fi
}

# pgbr CONF ARGS...: runs pgbackrest with CONF as the owner of CONF's repository.
pgbr() {
    local conf=$1
    shift
    [ -f "$conf" ] || die "no such configuration file: $conf"
    as_repo_owner "$(dirname "$conf")" "$PGBACKREST" --config="$conf" "$@"
}

# ini_checksum FILE: the checksum pgbackrest keeps in [backrest] backrest-checksum: the SHA-1 of
# {"section":{"key":value,...},...} over the file's sections and keys in file order, leaving out
# the checksum itself (the second [backrest] section, which holds only the checksum).
ini_checksum() {
    awk '
        /^\[.*\]$/ { s = substr($0, 2, length($0) - 2); if (seen[s]++) { skip = 1; next }
                     skip = 0; if (n++) out = out "},"; out = out "\"" s "\":{"; first = 1; next }
        /^$/ || skip { next }
        { i = index($0, "="); k = substr($0, 1, i - 1)
          if (s == "backrest" && k == "backrest-checksum") next
          out = out (first ? "" : ",") "\"" k "\":" substr($0, i + 1); first = 0 }
        END { printf "{%s}}", out }' "$1" | sha1sum | cut -d' ' -f1
}

# ini_seal FILE: writes FILE's checksum into it and copies it to FILE.copy.
ini_seal() {
    local sum
    sum=$(ini_checksum "$1") || return 1
    sed -i "s/^backrest-checksum=.*/backrest-checksum=\"$sum\"/" "$1" && cp -p "$1" "$1.copy"
}

# sys_rman_merge REPO STANZA SET ACTION: merges the incremental or differential SET with the sets
# it refers to into a new full set named <time of SET>F, built from the files in the repository,
# and registers it in backup.info. With ACTION merge-and-delete, SET is then removed unless a later
# set refers to it.
sys_rman_merge() {
    local repo=$1 stanza=$2 set=$3 action=$4
    local dir=$repo/backup/$stanza entry stamp new tmp ext ref key f
    local info=$dir/backup.info
    fail() { echo "sys_rman: merge: $*" >&2; return 1; }
    entry=$(sed -n "s/^$set=//p" "$info")
    [ -n "$entry" ] && [ -d "$dir/$set" ] || { fail "no backup set $set in stanza $stanza"; return 1; }
    case $entry in *'"backup-type":"full"'*) fail "$set is a full set: nothing to merge"; return 1 ;; esac
    stamp=${set#*_}
    new=${stamp%?}F
    [ ! -e "$dir/$new" ] || { fail "set $new exists already"; return 1; }
    tmp=$dir/.merge-$new
    rm -rf "$tmp" && cp -a "$dir/$set" "$tmp" || return 1
    ext=$(sed -n 's/^option-compress-type="\(.*\)"$/\1/p' "$tmp/backup.manifest")
    case $ext in none|'') ext= ;; *) ext=.$ext ;; esac
    echo "sys_rman: merge: copying the files $set takes from earlier sets"
    while IFS=$'\t' read -r ref key; do
        f=$key$ext
        [ -f "$dir/$ref/$f" ] || { [ -f "$dir/$ref/$key" ] && f=$key; }
        [ -f "$dir/$ref/$f" ] || continue
        mkdir -p "$(dirname "$tmp/$f")" && cp -p "$dir/$ref/$f" "$tmp/$f" || { rm -rf "$tmp"; return 1; }
    done < <(awk '/^\[target:file\]$/ { f = 1; next } /^\[/ { f = 0 }
                  f && match($0, /"reference":"[^"]*"/) {
                      print substr($0, RSTART + 13, RLENGTH - 14) "\t" substr($0, 1, index($0, "=") - 1) }' \
                 "$tmp/backup.manifest")
    sed -i -E -e '/^\[target:file\]$/,/^\[/s/"reference":"[^"]*",//' \
        -e "s/^backup-label=.*/backup-label=\"$new\"/" -e "s/^backup-reference=.*/backup-reference=\"$new\"/" \
        -e 's/^backup-type=.*/backup-type="full"/' -e '/^backup-prior=/d' "$tmp/backup.manifest" || return 1
    ini_seal "$tmp/backup.manifest" || return 1
    mv "$tmp" "$dir/$new" || return 1

    entry=$(printf '%s' "$entry" | sed -E -e 's/"backup-prior":"[^"]*",//' -e 's/"backup-reference":\[[^]]*\],//' \
        -e 's/"backup-type":"[a-z]+"/"backup-type":"full"/' \
        -e 's/("backup-info-repo-size":([0-9]+),"backup-info-repo-size-delta":)[0-9]+/\1\2/' \
        -e 's/("backup-info-size":([0-9]+),"backup-info-size-delta":)[0-9]+/\1\2/')
    # The new line joins [backup:current] in label order.
    awk -v l="$new=$entry" '
        /^\[backup:current\]$/ { print; c = 1; next }
        c && (/^$/ || /^\[/ || $0 > l) && !d { print l; d = 1 }
        c && (/^$/ || /^\[/) { c = 0 }
        { print }' "$info" > "$info.new" && mv "$info.new" "$info" || return 1
    if [ "$action" = merge-and-delete ]; then
        if grep -v "^$set=" "$info" | grep -qF "\"$set\""; then
            echo "sys_rman: merge: $set is kept: a later set refers to it"
        else
            sed -i "/^$set=/d" "$info" && rm -rf "${dir:?}/$set" || return 1
            echo "sys_rman: merge: $set removed"
        fi
    fi
    ini_seal "$info" || return 1
    echo "sys_rman: merge: new full set $new"
}
