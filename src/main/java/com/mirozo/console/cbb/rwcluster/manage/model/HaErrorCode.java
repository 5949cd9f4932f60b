/*
 * Adds string codes for HA deployment failures to those of ErrorCode. The values are plain
 * strings, so they match an error code by equals, as the errorCode argument of the deploy-result
 * filters does.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import com.mirozo.console.cbb.common.model.ErrorCode;

public class HaErrorCode extends ErrorCode {
	/**
	 * arping 命令路径错误
	 */
	public static final String ARPING_PATH_ERROR = "arping_path_error";

	/**
	 * SCMDD 初始化异常
	 */
	public static final String SCMDD_INIT_ERROR = "scmdd_init_error";

	/**
	 * root 命令目录不存在
	 */
	public static final String NOT_EXIST_ROOT_CMD_ERROR = "not_exist_root_cmd_dir_error";

	/**
	 * 未给 arping 设置 root 权限
	 */
	public static final String NO_CHMOD_ROOT_ARPING_ERROR = "no_chmod_root_arping_error";
	/**
	 * 创建 Primary节点异常
	 */
	public static final String CREATE_PRIMARY_NODE_ERROR = "create_primary_node_error";

	/**
	 * 创建 Standby节点异常
	 */
	public static final String CREATE_STANDBY_NODE_ERROR = "create_standby_node_error";

}
