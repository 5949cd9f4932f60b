package com.mirozo.console.cbb.instance.enums;

/**
 * 实例操作类型
 *
 */
public enum OperateEnum {
    /**
     * 创建操作
     */
    create,
    /**
     * 更新操作
     */
    update,
    /**
     * 删除操作
     */
    drop,
    /**
     * 注册实例操作
     */
    register;
}
