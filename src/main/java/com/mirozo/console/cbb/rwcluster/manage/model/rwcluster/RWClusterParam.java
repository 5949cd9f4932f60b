/*
 * One settable cluster or database parameter as listed in the parameter JSON files: its name,
 * value, validation rule and range text, the config file it belongs to and whether a change needs
 * a restart (1) or not.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * 集群可修改参数
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RWClusterParam {
    // 参数名
    private String paramName;
    // 参数值
    private String defaultValue;
    // 校验正则
    private String rule;
    // 取值范围说明
    private String range;
    // 所属配置文件
    private String configFile;
    // 修改后是否需要重启 (1 需要)
    private int isRestart;

    public static String[] getParamsNames(List<RWClusterParam> params) {
        return params.stream().map(RWClusterParam::getParamName).toArray(String[]::new);
    }
}
