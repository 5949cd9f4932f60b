/*
 * Hosts a SecurecmddList as the page body, with a title from the resource bundle; both the first
 * data load and later reloads just ask the list to fetch its records again.
 */
package com.mirozo.console.cs.securecmdd;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.layout.AbstractPage;
import com.mirozo.swing.layout.IRouter;

public class SecurecmddPage extends AbstractPage {

    private IRouter router;

    private SecurecmddList securecmddList;

    public SecurecmddPage(IRouter router) {
        this.router = router;
    }

    @Override
    protected void initUI() {
        securecmddList = new SecurecmddList();
        add(securecmddList);
    }

    @Override
    protected void initData() {
        securecmddList.loadRecords();
    }

    @Override
    public void reload() {
        securecmddList.loadRecords();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("SECURECMDD.TEXT.PAGE_TITLE");
    }

}
