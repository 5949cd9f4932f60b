/*
 * Carries the choices for creating an instance: creation mode, creation parameters, archive
 * settings and the failure tracker.
 */
package com.mirozo.console.cs.dbca.model.instance;

import com.mirozo.console.cbb.common.kes.enums.ArchiveModeEnum;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.dbca.model.instance.enums.CreateModeEnum;
import lombok.Data;

@Data
public class InstanceCreateModel {
    /**
     * Records the directories of failed attempts so they can be found later; see OperateCount.
     */
    private OperateCount operateCount = new OperateCount();

    /**
     * 创建模式
     */
    private CreateModeEnum createMode = CreateModeEnum.TYPICAL;

    /**
     * 新增参数
     */
    private CreateInstanceParams instanceParams = new CreateInstanceParams();

    /**
     * 归档模式
     */
    private String archiveMode = ArchiveModeEnum.ALWAYS.getValue();

    /**
     * 归档命令
     */
    private String archiveCommand;

    private PersistenceInstance instance;
}
