/*
 * Asks the OnlineLicenseManager bean to send a code to the email address given at construction,
 * and returns the manager's ManagerResult.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineSendEmailWorker extends AbstractWorker {
    private final String email;

    public OnlineSendEmailWorker(String email) {
        this.email = email;
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        // The address is forwarded as given, with no check in this class.
        return licenseManager.sendEmailCode(email);
    }

}
