<#--
  Script run as root that installs /etc/init.d/${SERVICENAME}: the service starts and stops the
  instance in DATADIR as USERNAME with sys_ctl from <INSTALLDIR>db/<VERSION>/Server/bin,
  and is then enabled for the boot runlevels.
-->
<#assign binDir = INSTALLDIR + "db/" + VERSION + "/Server/bin">
#!/bin/bash
cat > '/etc/init.d/${SERVICENAME}' <<'SERVICE_EOF'
#!/bin/bash
### BEGIN INIT INFO
# Provides:          ${SERVICENAME}
# Required-Start:    $local_fs $network $remote_fs
# Required-Stop:     $local_fs $network $remote_fs
# Default-Start:     2 3 4 5
# Default-Stop:      0 1 6
# Short-Description: database instance ${DATADIR}
### END INIT INFO
case "$1" in
    start|stop|restart|status)
        su - '${USERNAME}' -c "'${binDir}/sys_ctl' $1 -D '${DATADIR}'"
        ;;
    *)
        echo "Usage: $0 {start|stop|restart|status}"
        exit 1
        ;;
esac
SERVICE_EOF
chmod 755 '/etc/init.d/${SERVICENAME}'
if command -v chkconfig >/dev/null 2>&1; then
    chkconfig --add '${SERVICENAME}'
elif command -v update-rc.d >/dev/null 2>&1; then
    update-rc.d '${SERVICENAME}' defaults
fi
