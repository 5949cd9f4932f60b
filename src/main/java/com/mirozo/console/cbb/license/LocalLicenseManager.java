/*
 * Declares the local license operations: reading the current license information for the given
 * parameters, and authorizing locally, which returns a CheckLicenseResult inside a
 * ManagerDataResult.
 */
package com.mirozo.console.cbb.license;

import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.license.model.LicenseInfo;
import com.mirozo.console.cbb.license.model.LocalAuthParams;
import com.mirozo.console.cbb.license.model.LocalGetLicenseInfoParams;

public interface LocalLicenseManager
{
    /**
     * 获取本地授权信息
     *
     * @return 授权信息
     */
    ManagerDataResult<LicenseInfo> getLicenseInfo(LocalGetLicenseInfoParams params);

    /**
     * 本地授权
     *
     * @param localAuthParams 本地授权参数
     * @return CheckLicenseResult 本地授权结果
     */
    ManagerDataResult<CheckLicenseResult> authLocal(LocalAuthParams localAuthParams);
}
