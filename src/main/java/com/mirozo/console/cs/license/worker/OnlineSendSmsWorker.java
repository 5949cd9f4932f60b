/*
 * Asks the OnlineLicenseManager bean, through sendSmdCode, to send a code to the phone number
 * given at construction, returning the manager's ManagerResult.
 */
package com.mirozo.console.cs.license.worker;

import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cs.common.worker.AbstractWorker;

public class OnlineSendSmsWorker extends AbstractWorker {
    private final String phoneNumber;

    public OnlineSendSmsWorker(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected ManagerResult process() {
        OnlineLicenseManager licenseManager = SpringUtils.getBean(OnlineLicenseManager.class);
        // The phone number is passed as given; this class does no formatting or checking of it.
        return licenseManager.sendSmdCode(phoneNumber);
    }
}
