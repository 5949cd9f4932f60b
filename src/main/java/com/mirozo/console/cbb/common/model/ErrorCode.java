/*
 * String error codes carried in result objects. Each value matches its constant name and doubles
 * as the resource-bundle key that ManagerDataResult.errorResult(code) uses to look up the message.
 */
package com.mirozo.console.cbb.common.model;

public class ErrorCode {
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";
    public static final String INVALID_PARAMS = "INVALID_PARAMS";
    // 无效的数据目录
    public static final String INVALID_DATA_DIR = "INVALID_DATA_DIR";
    // 无效的持久化id
    public static final String INVALID_PERSISTENCE_ID = "INVALID_PERSISTENCE_ID";
    // 数据库中不存在kingbase配置
    public static final String NO_KINGBASE_OPTS = "NO_KINGBASE_OPTS";
    public static final String NOT_FOUND_EXTENSION = "NOT_FOUND_EXTENSION";

}
