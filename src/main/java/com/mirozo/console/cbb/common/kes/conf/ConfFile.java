package com.mirozo.console.cbb.common.kes.conf;

import lombok.Data;

/**
 * 配置文件
 *
 */
@Data
public class ConfFile {
    /**
     * 第一个非注释行之前的生成注释
     */
    private String generateComment;

}
