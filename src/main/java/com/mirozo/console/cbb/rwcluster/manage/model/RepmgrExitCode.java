/*
 * Numeric exit codes for repmgr: 0 for success, with the codes of the cluster show command nested
 * in ClusterShow.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

public class RepmgrExitCode {
	public static int SUCCESS = 0;

	public static class ClusterShow {
		/** bad configuration */
		public static int ERR_BAD_CONFIG = 1;

		/** could not connect to database */
		public static int ERR_DB_CONN = 6;

		/** node status error */
		public static int ERR_NODE_STATUS = 25;
	}

}
