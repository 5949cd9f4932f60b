<#--
  lac_agent.conf rendered from a LacAgentConf. Each setting is written as one "key = 'value'" or
  "key = value" line that ConfItemRegex reads back; unset settings are left out.
-->
${generateComment}
<#if lacHost??>
lac_host = '${lacHost}'
</#if>
<#if lacPort?has_content>
lac_port = ${lacPort}
</#if>
<#if lacType??>
lac_type = '${lacType}'
</#if>
<#if dbPaths??>
db_paths = '${dbPaths}'
</#if>
<#if logFile??>
log_file = '${logFile}'
</#if>
<#if logLevel??>
log_level = '${logLevel}'
</#if>
<#if logFacility??>
log_facility = '${logFacility}'
</#if>
<#if localIP??>
local_ip = '${localIP}'
</#if>
<#if activationFile??>
activation_file = '${activationFile}'
</#if>
<#if lacInterval?has_content>
lac_interval = ${lacInterval}
</#if>
<#if useVcpuLimit?has_content>
use_vcpu_limit = ${useVcpuLimit}
</#if>
<#if enableAutoRefresh?has_content>
enable_auto_refresh = ${enableAutoRefresh}
</#if>
