<#--
  sys_hba.conf rendered from the records grouped by SysHbaConfFileManagerImpl: the sample file's
  description, the column header, then the local, IPv4, IPv6 and replication records, one aligned
  line each. Local records are written only where unix sockets are supported. Empty options are
  left out, so every line parses back into the record it came from.
-->
<#macro record r>
${r.typePad}${r.databasePad}${r.userPad}${r.addressPad}${r.methodPad}<#if r.optionsPad?has_content> ${r.optionsPad}</#if>
</#macro>
${comment}
# TYPE  DATABASE        USER            ADDRESS                 METHOD

<#if supportUnixSocket>
# "local" is for Unix domain socket connections only
<#list localRecords as r>
<@record r/>
</#list>
</#if>
# IPv4 local connections:
<#list ipv4Records as r>
<@record r/>
</#list>
# IPv6 local connections:
<#list ipv6Records as r>
<@record r/>
</#list>
# Allow replication connections from localhost, by a user with the
# replication privilege.
<#list replicationRecords as r>
<@record r/>
</#list>
