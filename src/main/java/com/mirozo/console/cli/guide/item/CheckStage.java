/*
 * Holds per-attempt state for a check loop as integer-keyed string values, so a validation
 * callback can remember answers already accepted while it asks again for later ones.
 */
package com.mirozo.console.cli.guide.item;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class CheckStage {

    /**
     * 存放阶段的key-val对
     */
    private Map<Integer, String> stages;

    /**
     * 构造方法
     */
    public CheckStage() {
        this.stages = new HashMap<>();
    }

    /**
     * 添加阶段
     */
    public void addStage(Integer index, String value) {
        // Putting an existing index replaces its earlier value.
        this.stages.put(index, value);
    }

    /**
     * 是否包含某一阶段值
     */
    public boolean containsStage(Integer index) {
        return this.stages.containsKey(index);
    }

    /**
     * 获取对应阶段值
     */
    public String getStageValue(Integer index) {
        return this.stages.get(index);
    }
}
