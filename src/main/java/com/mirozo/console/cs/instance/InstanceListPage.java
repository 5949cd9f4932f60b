/*
 * Hosts one instance record list, loads it on page initialisation and again on every reload, and
 * takes its title from the i18n bundle.
 */
package com.mirozo.console.cs.instance;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.layout.AbstractPage;

/**
 * <p> InstanceListPage 实例列表页面
 */
public class InstanceListPage extends AbstractPage {

    public final static String PAGE_KEY = InstanceListPage.class.getName();
    private  InstanceRecordList instanceList;

    @Override
    protected void initUI() {

        // initData and reload both use this field, so initUI must run before them.
        this.instanceList = new InstanceRecordList();
        add(this.instanceList);
    }

    @Override
    protected void initData() {

        instanceList.loadRecords();
    }

    @Override
    public void reload() {

        instanceList.loadRecords();
    }

    @Override
    public String getTitle() {

        return KConsoleResourceBundleUtils.getI18nStr("PAGE.TITLE.INSTANCE_LIST");
    }
}
