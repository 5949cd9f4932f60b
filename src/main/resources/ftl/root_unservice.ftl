<#--
  Script run as root that removes the service /etc/init.d/${SERVICENAME}. When isRestart is set
  (the instance is running), the instance is stopped through the service before it is disabled
  and started again through it before the service file is deleted, so it keeps running outside
  the service.
-->
#!/bin/bash
SERVICE_FILE='/etc/init.d/${SERVICENAME}'
<#if isRestart>
"$SERVICE_FILE" stop
</#if>
if command -v chkconfig >/dev/null 2>&1; then
    chkconfig --del '${SERVICENAME}'
elif command -v update-rc.d >/dev/null 2>&1; then
    update-rc.d -f '${SERVICENAME}' remove
fi
<#if isRestart>
"$SERVICE_FILE" start
</#if>
rm -f "$SERVICE_FILE"
