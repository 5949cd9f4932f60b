/*
 * Pairs a flag saying whether the database needs a restart with the config items behind that
 * answer.
 */
package com.mirozo.console.cbb.instance.model;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;

import java.util.List;

import lombok.Data;

@Data
public class IsRestartDbResult {
    private boolean isRestart;
    private List<ConfItem> confItems;

    public IsRestartDbResult(boolean isRestart, List<ConfItem> confItems) {
        this.isRestart = isRestart;
        this.confItems = confItems;
    }
}
