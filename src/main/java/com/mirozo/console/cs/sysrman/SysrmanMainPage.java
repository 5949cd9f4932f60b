/*
 * Builds a page of tabs for backup management: a backup tab and, when the data is a
 * BackupInstance, a second tab listing that instance's repository nodes. The no-argument initUI
 * must run first, because initUI(data) and initData(data) both use the BackupSubPage it creates,
 * and would fail with a null field otherwise. initData only reloads the backup list and does not
 * rebuild the tabs.
 */
package com.mirozo.console.cs.sysrman;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.sysrman.backup.BackupInstance;
import com.mirozo.console.cs.sysrman.backup.BackupSubPage;
import com.mirozo.console.cs.sysrman.repo.RepoNodeList;
import com.mirozo.swing.layout.AbstractPage;
import com.mirozo.swing.tab.KTabbedPane;

public class SysrmanMainPage extends AbstractPage {

    /**
     * The fully qualified class name is used as the key returned by getKey.
     */
    public static final String PAGE_KEY = SysrmanMainPage.class.getName();

    private BackupSubPage backupSubPage;

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.BACKUP.MANAGER");
    }

    @Override
    protected void initUI() {
        backupSubPage = new BackupSubPage();
    }

    @Override
    protected void initUI(Object data) {
        final KTabbedPane tabPane = new KTabbedPane();
        tabPane.addTab(getTitle(), backupSubPage);
        // Any other data, including null, gives a page with the backup tab only, and its list is
        // not loaded here.
        if (data instanceof BackupInstance) {
            BackupInstance backupInstance = (BackupInstance) data;
            backupSubPage.loadBackupList(backupInstance);

            final RepoNodeList repoNodeList = new RepoNodeList(backupInstance);
            tabPane.addTab(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.MANAGER"), repoNodeList);
        }


        add(tabPane);
    }

    @Override
    protected void initData(Object data) {
        if (data instanceof BackupInstance) {
            // The repository tab keeps the instance it was built with in initUI(data), so only the
            // backup list changes.
            backupSubPage.loadBackupList((BackupInstance) data);
        }
    }

    @Override
    public boolean isHideMenu() {
        return true;
    }

    @Override
    public String getKey() {
        return PAGE_KEY;
    }

    public BackupSubPage getBackupSubPage() {
        return backupSubPage;
    }
}
