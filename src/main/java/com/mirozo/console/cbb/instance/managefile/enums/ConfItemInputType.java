/*
 * Kinds of input a configuration item takes: input, select, composite.
 */
package com.mirozo.console.cbb.instance.managefile.enums;

/**
 * @description: 参数项录入类型
 */
public enum ConfItemInputType {

    input,

    select,

    /**
     * 组合
     **/
    composite
}
