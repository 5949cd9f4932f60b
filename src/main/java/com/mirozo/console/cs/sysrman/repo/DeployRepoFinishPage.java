/*
 * Final page of the repository deployment wizard, shown after the node has been created. It
 * displays a localized success title and lists the connection type, host, user, port and server
 * directory read from the DeployRepoNode. The finish callback is handed to the base class.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.sysrman.model.DeployRepoNode;
import com.mirozo.console.cs.common.page.AbstractFinishPage;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;

import java.util.function.Consumer;

public class DeployRepoFinishPage extends AbstractFinishPage {
    private final DeployRepoNode repoNode;
    public DeployRepoFinishPage(DeployRepoNode repoNode, Consumer<Object> finishCallback) {
        super(finishCallback);
        this.repoNode = repoNode;
    }

    @Override
    protected String supplyFinishTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.TITLE.CREATE_SUCCESS");
    }

    @Override
    protected void initData() {
        // Connect type must be set before this runs, because getTitle is called on it directly.
        this.addInfoItem(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.CONNECT_TYPE"), repoNode.getConnectType().getTitle());
        this.addInfoItem(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.HOST"), repoNode.getHost());
        this.addInfoItem(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.USER"), repoNode.getUser());
        // The port is converted to text with String.valueOf, so a port of 22 is shown as "22".
        this.addInfoItem(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.PORT"), String.valueOf(repoNode.getPort()));
        this.addInfoItem(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.REPO.SERVER_DIR"), repoNode.getServerDir());
    }
}
