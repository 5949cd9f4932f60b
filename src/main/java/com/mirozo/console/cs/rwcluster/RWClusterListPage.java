/*
 * Page showing the read-write cluster record list: initUI creates and adds the list, initData
 * initialises it and loads records, and reload only loads records again.
 */
package com.mirozo.console.cs.rwcluster;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.layout.AbstractPage;

public class RWClusterListPage extends AbstractPage {
    /**
     * The key is this class's fully qualified name.
     */
    public static final String PAGE_KEY = RWClusterListPage.class.getName();
    private RWClusterRecordList recordList;

    @Override
    protected void initUI() {
        recordList = new RWClusterRecordList();
        add(recordList);
    }

    @Override
    protected void initData() {
        recordList.init();
        recordList.loadRecords();
    }

    @Override
    public void reload() {
        recordList.loadRecords();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("PAGE.TITLE.CLUSTER_LIST");
    }
}
