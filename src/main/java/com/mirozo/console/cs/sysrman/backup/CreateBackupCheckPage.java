/*
 * The pre-check page for a new backup. check asks the SysrmanBackupManager from the Spring context
 * to validate the parameters and wraps the returned items in one hidden group. fix opens a
 * FixBackupDialog for a failed item with the same parameters. Both methods use the single params
 * object given at construction.
 */
package com.mirozo.console.cs.sysrman.backup;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanBackupManager;
import com.mirozo.console.cbb.sysrman.model.CreateBackupParams;
import com.mirozo.console.cs.common.check.CheckGroup;
import com.mirozo.console.cs.common.page.AbstractCheckPage;
import com.mirozo.console.cs.sysrman.backup.dialog.FixBackupDialog;

import java.util.Collections;
import java.util.List;

/**
 * Backup模块新建备份的预检查界面
 * <p>
 * 检查结果放在一个隐藏的分组中，展示时不显示分组
 */
public class CreateBackupCheckPage extends AbstractCheckPage {
    /**
     * 新增备份的参数
     */
    private final CreateBackupParams backupParams;

    public CreateBackupCheckPage(CreateBackupParams backupParams){
        this.backupParams = backupParams;
    }

    @Override
    protected List<CheckGroup> check() {
        SysrmanBackupManager sysrmanManager = SpringUtils.getBean(SysrmanBackupManager.class);
        ManagerDataResult<List<CheckItem>> checkResult = sysrmanManager.checkBackupParams(backupParams);
        // A single-element list, because the page shows exactly one hidden group.
        return Collections.singletonList(CheckGroup.buildHideGroup(checkResult.getData()));
    }

    /**
     * 修复操作<code>FixBackupDialog</code>的启动入口
     * @param checkGroup 分组的检查结果
     * @param checkItem 检查失败的检查项
     */
    @Override
    protected void fix(CheckGroup checkGroup, CheckItem checkItem) {
        FixBackupDialog dialog = new FixBackupDialog(backupParams, checkItem);
        dialog.openDialog();
    }

}
