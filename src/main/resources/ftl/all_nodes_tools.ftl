<#--
  Renders etc/all_nodes_tools.conf from an AllNodesToolsConf: the database connection the node
  tools use, one key='value' line each, read back by AllNodesToolsConfManager.
-->
db_u='${dbUser!}'
db_password='${dbPassword!}'
db_port='${dbPort!}'
db_name='${dbName!}'
