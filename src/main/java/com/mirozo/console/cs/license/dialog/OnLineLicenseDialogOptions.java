/*
 * Options for the online authorization dialog: a fixed title, a 550 by 450 size and no footer.
 * Lombok generates accessors for the login token, user name, cache-login flag and license instance
 * it carries.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.LicenseInstance;
import com.mirozo.swing.dialog.KDialogOptions;

import lombok.Data;

@Data
public class OnLineLicenseDialogOptions extends KDialogOptions {

    private String bbsToken;
    private String userName;
    private boolean isLoginByCache;
    private LicenseInstance instance;

    public OnLineLicenseDialogOptions() {
        setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.ONLINE_AUTH"));
        setDialogWidth(550);
        setDialogHeight(450);
        setShowFoot(false);
    }
}
