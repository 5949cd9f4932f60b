/*
 * Declares online licensing through the forum (BBS) service: checking connectivity, logging in
 * from cache or by password, SMS code or email code, sending those codes, fetching the
 * confirmation info, authorizing online and invalidating a MAC. authOnline and invalidateMac wrap
 * the service's BBSResponseResult inside a ManagerDataResult, so callers have two levels of result
 * to check: the manager result and the service response.
 */
package com.mirozo.console.cbb.license;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.license.model.OnlineAuthConfirmInfo;
import com.mirozo.console.cbb.license.model.OnlineAuthParams;
import com.mirozo.console.cbb.license.model.OnlineInvalidateMacParams;
import com.mirozo.console.cbb.license.model.OnlineLoginEmailParams;
import com.mirozo.console.cbb.license.model.OnlineLoginPasswordParams;
import com.mirozo.console.cbb.license.model.OnlineLoginSmsParams;
import com.mirozo.console.cbb.license.online.BBSAuthData;
import com.mirozo.console.cbb.license.online.BBSLoginData;
import com.mirozo.console.cbb.license.online.BBSResponseResult;

public interface OnlineLicenseManager
{
    /**
     * Returns the base URL of the forum service.
     */
    String getBBSUrl();

    /**
     * Returns the URL of the forum service's agreement page.
     */
    String getBBSAgreementUrl();

    /**
     * 检测网络连通性
     *
     * @return 检测结果
     */
    ManagerResult checkOnline();

    /**
     * 使用本地缓存信息登录
     *
     * @return BBSLoginData
     */
    ManagerDataResult<BBSLoginData> loginBBSByCache();

    /**
     * 使用论坛用户名密码登录
     *
     * @param onlineLoginPasswordParams 登录参数
     * @return BBSLoginData
     */
    ManagerDataResult<BBSLoginData> loginBBSByPassword(OnlineLoginPasswordParams onlineLoginPasswordParams);

    /**
     * 使用手机号码登录
     *
     * @param onlineLoginSmsParams 登录参数
     * @return BBSLoginData
     */
    ManagerDataResult<BBSLoginData> loginBBSBySms(OnlineLoginSmsParams onlineLoginSmsParams);

    /**
     * 使用邮箱登录
     *
     * @param onlineLoginEmailParams 登录参数
     * @return BBSLoginData
     */
    ManagerDataResult<BBSLoginData> loginBBSByEmail(OnlineLoginEmailParams onlineLoginEmailParams);

    /**
     * 发送短信验证码
     *
     * @param phone 手机号码
     * @return 执行结果
     */
    ManagerResult sendSmdCode(String phone);

    /**
     * 发送邮件验证码
     *
     * @param email 邮箱
     * @return 执行结果
     */
    ManagerResult sendEmailCode(String email);

    /**
     * 获取授权确认信息
     *
     * @return {@link OnlineAuthConfirmInfo}
     */
    ManagerDataResult<OnlineAuthConfirmInfo> getAuthConFirmInfo();

    /**
     * 联网授权
     *
     * @param onlineAuthParams 联网授权参数
     * @return 授权结果
     */
    ManagerDataResult<BBSResponseResult<BBSAuthData>> authOnline(OnlineAuthParams onlineAuthParams);

    /**
     * Asks the service to invalidate the MAC given in the params; the service's reply carries a
     * String payload.
     */
    ManagerDataResult<BBSResponseResult<String>> invalidateMac(OnlineInvalidateMacParams invalidateMacParams);
}
