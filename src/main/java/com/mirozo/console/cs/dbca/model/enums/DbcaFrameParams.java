/*
 * Holds the parameters for opening a DBCA page: the page option and an optional page id.
 */
package com.mirozo.console.cs.dbca.model.enums;

import com.mirozo.console.cbb.common.EnumOption;

import lombok.Data;

/**
 * dbca页面参数定义
 */
@Data
public class DbcaFrameParams {

    /**
     * 页面枚举
     */
    private EnumOption pageEnum;



    /**
     * 页面id
     */
    private String pageId;

    /**
     * Leaves pageId null for callers that need no id.
     */
    public DbcaFrameParams(EnumOption pageEnum) {
        this.pageEnum = pageEnum;
    }

    /**
     * Sets both the page option and its id.
     */
    public DbcaFrameParams(EnumOption pageEnum, String pageId) {
        this.pageEnum = pageEnum;
        this.pageId = pageId;
    }
}
