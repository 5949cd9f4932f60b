/*
 * Lombok @Data settings bean for RootPasswordDialog that carries the tip text, the command, the
 * target nodes and the SSH-port flag, and presets the title, a 500×400 size and no footer.
 */
package com.mirozo.console.cs.common.widgets;

import com.mirozo.console.cbb.common.deploy.model.RemoteNode;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialogOptions;

import java.util.List;

import lombok.Data;

@Data
public class RootPasswordDialogOptions extends KDialogOptions {
    private String tipText;
    private String cmd;
    private List<RemoteNode> nodes;
    private boolean showSSHPort = false;

    public RootPasswordDialogOptions() {
        this.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.INPUT_ROOT_PASSWD"));
        this.setDialogWidth(500);
        this.setDialogHeight(400);
        this.setShowFoot(false);
    }

    /**
     * Nodes must be non-null. Returns true only for exactly one node marked local; an empty list
     * gives false.
     */
    public boolean isOnlyLocalNode() {
        return nodes.size() == 1 && nodes.get(0).isLocal();
    }
}
