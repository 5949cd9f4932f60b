/*
 * Talks to a remote BBS service to log in, send verification codes, request an online license and
 * release a device, and installs any license that service returns. Every remote call resolves its
 * base URL through getBBSUrl, which prefers the stored global config over application properties.
 * A successful password login caches the encrypted username and password in a persistence store.
 * loginBBSByCache reads that store back by the key bbsUser and reuses the login for up to 30 days.
 * authOnline writes a returned license to a timestamped file and passes it to the inherited
 * changeLicense.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.ApplicationProperties;
import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmd;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdParser;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.persistence.Persistence;
import com.mirozo.console.cbb.common.utils.CipherUtils;
import com.mirozo.console.cbb.common.utils.NetworkUtils;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.instance.persistence.GlobalConfigPersistence;
import com.mirozo.console.cbb.instance.persistence.model.GlobalConfig;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.OnlineLicenseManager;
import com.mirozo.console.cbb.license.model.OnlineAuthConfirmInfo;
import com.mirozo.console.cbb.license.model.OnlineAuthParams;
import com.mirozo.console.cbb.license.model.OnlineInvalidateMacParams;
import com.mirozo.console.cbb.license.model.OnlineLoginEmailParams;
import com.mirozo.console.cbb.license.model.OnlineLoginPasswordParams;
import com.mirozo.console.cbb.license.model.OnlineLoginSmsParams;
import com.mirozo.console.cbb.license.online.BBSApi;
import com.mirozo.console.cbb.license.online.BBSAuthData;
import com.mirozo.console.cbb.license.online.BBSAuthParams;
import com.mirozo.console.cbb.license.online.BBSInvalidateDeviceParams;
import com.mirozo.console.cbb.license.online.BBSLoginData;
import com.mirozo.console.cbb.license.online.BBSLoginParams;
import com.mirozo.console.cbb.license.online.BBSResponseResult;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 在线授权服务
 */
@Service
public class OnlineLicenseManagerImpl extends AbstractLicenseManager implements OnlineLicenseManager {

    /**
     * Executor used to write the downloaded license file and for the inherited license version
     * lookup.
     */
    @Autowired
    private Exec localExec;

    @Autowired
    private BBSApi bbsApi;

    /**
     * Source of the optional stored overrides for the service URL and the agreement URL.
     */
    @Autowired
    private GlobalConfigPersistence globalConfigPersistence;

    /**
     * Store for the cached login; its username and password fields hold text produced by encrypt.
     */
    @Autowired
    private Persistence<BBSUserPersistenceObject> bbsUserPersistence;

    /**
     * Created directly rather than injected; it supplies the fallback URLs and the key that
     * encrypt and decrypt use.
     */
    private final ApplicationProperties properties = new ApplicationProperties();

    @Override
    public String getBBSUrl() {
        // A missing config or a blank stored URL falls back to properties, so a blank value never
        // overrides the default.
        GlobalConfig globalConfig = globalConfigPersistence.getDBCAConfig().orElse(null);
        if (globalConfig != null && StringUtils.isNotBlank(globalConfig.getBbsUrl())) {
            return globalConfig.getBbsUrl();
        }
        return properties.getBbsUrl();
    }

    @Override
    public String getBBSAgreementUrl() {
        GlobalConfig globalConfig = globalConfigPersistence.getDBCAConfig().orElse(null);
        if (globalConfig != null && StringUtils.isNotBlank(globalConfig.getBbsAgreementUrl())) {
            return globalConfig.getBbsAgreementUrl();
        }
        return properties.getBbsAgreementUrl();
    }

    @Override
    public ManagerResult checkOnline() {
        // Configuration is checked before reachability, so an unset URL is reported apart from an
        // unreachable one; the unreachable error carries the URL as detail.
        String bbsUrl = getBBSUrl();
        if (StringUtils.isBlank(bbsUrl)) {
            return ManagerResult.error("LICENSE.BBS_URL_UN_CONFIG");
        }
        if (!NetworkUtils.isHttpUrlAccessible(bbsUrl)) {
            return ManagerResult.error("LICENSE.BBS_URL_UN_REACHABLE",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_URL_UN_REACHABLE"), bbsUrl);
        }
        return ManagerResult.success();
    }

    @Override
    public ManagerDataResult<BBSLoginData> loginBBSByCache() {
        // A missing cache, or one created more than 30 whole days ago, gives NO_CACHE_LOGIN_USER
        // without contacting the service.
        BBSUserPersistenceObject persistenceObject = bbsUserPersistence.get("bbsUser");
        if (persistenceObject == null || isOverDays(persistenceObject.getCreateTime(), 30)) {
            return ManagerDataResult.errorResult("NO_CACHE_LOGIN_USER");
        }
        // Only the username is decrypted. The password stays in its stored encrypted form, which
        // matches the encrypted password loginBBSByPassword sends through loginPassword.
        String username = decrypt(persistenceObject.getUsername());
        String password = persistenceObject.getPassword();
        BBSResponseResult<BBSLoginData> loginResult = loginPassword(username, password);
        if (!loginResult.isSuccess()) {
            return ManagerDataResult.errorResult("LICENSE.BBS_LOGIN_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_LOGIN_FAILED"), loginResult.getMsg());
        }
        return ManagerDataResult.success(loginResult.getData());
    }

    @Override
    public ManagerDataResult<BBSLoginData> loginBBSByPassword(OnlineLoginPasswordParams params) {
        // The typed password is encrypted before sending, giving the same form that the cache
        // stores.
        BBSResponseResult<BBSLoginData> loginResult = loginPassword(params.getUsername(), encrypt(params.getPassword()));
        // Only a successful login reaches cacheLoginUser, so a wrong password never replaces the
        // stored login.
        if (!loginResult.isSuccess()) {
            return ManagerDataResult.errorResult("LICENSE.BBS_LOGIN_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_LOGIN_FAILED"), loginResult.getMsg());
        }
        // 登录信息加密持久化
        cacheLoginUser(params);

        return ManagerDataResult.success(loginResult.getData());
    }

    /**
     * Shared by cached and interactive password login. The password argument must already be
     * encrypted, and the login method is always account.
     */
    private BBSResponseResult<BBSLoginData> loginPassword(String username, String password) {
        BBSLoginParams loginParams = new BBSLoginParams();
        loginParams.setUsername(username);
        loginParams.setPassword(password);
        loginParams.setLoginMethod("account");
        return bbsApi.login(getBBSUrl(), loginParams);
    }

    /**
     * Encrypts the username and password separately before saving. No creation time is set here,
     * yet loginBBSByCache reads getCreateTime from the saved object.
     */
    private void cacheLoginUser(OnlineLoginPasswordParams params) {
        BBSUserPersistenceObject persistenceObject = new BBSUserPersistenceObject();
        persistenceObject.setUsername(encrypt(params.getUsername()));
        persistenceObject.setPassword(encrypt(params.getPassword()));
        bbsUserPersistence.save(persistenceObject);
    }

    /**
     * Parses dateStr in yyyy-MM-dd HH:mm:ss form and counts whole elapsed days. With 30, a login
     * cached 30 days and 23 hours ago still counts as fresh, while 31 days is over the limit. A
     * null string or one in another form throws.
     */
    private boolean isOverDays(String dateStr, int days) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime targetTime = LocalDateTime.parse(dateStr, formatter);
        LocalDateTime now = LocalDateTime.now();
        // 计算两者之间的天数差
        long betweenDays = ChronoUnit.DAYS.between(targetTime, now);
        // 判断天数差是否大于指定天数
        return betweenDays > days;
    }

    @Override
    public ManagerDataResult<BBSLoginData> loginBBSBySms(OnlineLoginSmsParams params) {
        // SMS and email login both use the checkCode method and differ only in whether the phone
        // number or the email is set; neither kind of login is cached.
        BBSLoginParams loginParams = new BBSLoginParams();
        loginParams.setPhoneNumber(params.getPhone());
        loginParams.setCode(params.getCode());
        loginParams.setLoginMethod("checkCode");
        BBSResponseResult<BBSLoginData> loginResult = bbsApi.login(getBBSUrl(), loginParams);
        if (!loginResult.isSuccess()) {
            return ManagerDataResult.errorResult("LICENSE.BBS_LOGIN_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_LOGIN_FAILED"), loginResult.getMsg());
        }
        return ManagerDataResult.success(loginResult.getData());
    }

    @Override
    public ManagerDataResult<BBSLoginData> loginBBSByEmail(OnlineLoginEmailParams params) {
        BBSLoginParams loginParams = new BBSLoginParams();
        loginParams.setEmail(params.getEmail());
        loginParams.setCode(params.getCode());
        loginParams.setLoginMethod("checkCode");
        BBSResponseResult<BBSLoginData> loginResult = bbsApi.login(getBBSUrl(), loginParams);
        if (!loginResult.isSuccess()) {
            return ManagerDataResult.errorResult("LICENSE.BBS_LOGIN_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_LOGIN_FAILED"), loginResult.getMsg());
        }
        return ManagerDataResult.success(loginResult.getData());
    }

    @Override
    public ManagerResult sendSmdCode(String phoneNumber) {
        // Only requests the code; the user later passes it to loginBBSBySms. A failure carries the
        // service's message as detail.
        BBSResponseResult<String> sendResult = bbsApi.sendSmdCode(getBBSUrl(), phoneNumber);
        if (!sendResult.isSuccess()) {
            return ManagerResult.error("LICENSE.BBS_SEND_SMS_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_SEND_SMS_FAILED"), sendResult.getMsg());
        }
        return ManagerResult.success();
    }

    @Override
    public ManagerResult sendEmailCode(String email) {
        // Same pattern as sendSmdCode, with the code later passed to loginBBSByEmail.
        BBSResponseResult<String> sendResult = bbsApi.sendEmailCode(getBBSUrl(), email);
        if (!sendResult.isSuccess()) {
            return ManagerResult.error("LICENSE.BBS_SEND_EMAIL_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_SEND_EMAIL_FAILED"), sendResult.getMsg());
        }
        return ManagerResult.success();
    }

    @Override
    public ManagerDataResult<OnlineAuthConfirmInfo> getAuthConFirmInfo() {
        // Gathers the local facts a user confirms before online auth: physical MAC addresses, OS
        // name, server version and license version, plus all IPv4 addresses copied into a list.
        try {
            OnlineAuthConfirmInfo confirmInfo = new OnlineAuthConfirmInfo();
            confirmInfo.setMacAddressList(NetworkUtils.getPhysicalMacAddresses());
            confirmInfo.setUserOperatingSystem(System.getProperty("os.name"));
            confirmInfo.setDbVersion(getDbVersion());
            confirmInfo.setLicenseVersion(getLicenseVersion(localExec));
            confirmInfo.setIpList(new ArrayList<>(NetworkUtils.getAllIpv4Addresses()));
            return ManagerDataResult.success(confirmInfo);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Parses only the single-line output of the version command, and handle turns a failed command
     * into ManagerException.
     */
    private String getDbVersion() throws ManagerException {
        KingbaseCmd cmd = new KingbaseCmd(new LocalExec());
        KingbaseCmdOptions cmdOptions = new KingbaseCmdOptions();
        cmdOptions.setShowVersion(true);
        ExecResult result = cmd.kingbase(KesDirUtils.getServerBinDir(), cmdOptions);
        ExecResultHandler.handle(result);
        return KingbaseCmdParser.parseVersion(result.getSingleLine());
    }

    @Override
    public ManagerDataResult<BBSResponseResult<BBSAuthData>> authOnline(OnlineAuthParams params) {
        try {
            BBSAuthParams authParams = new BBSAuthParams();
            authParams.setMacAddress(params.getMacAddress());
            authParams.setToken(params.getToken());
            authParams.setUserIp(params.getUserIp());
            authParams.setUserOs(params.getUserOs());
            authParams.setDbVer(params.getDbVer());
            authParams.setCompatibilityMode(params.getCompatibilityMode());
            authParams.setLicenseType(params.getLicenseType().getValue());
            authParams.setLacVersion(params.getLacVersion());
            // The timestamp is Unix seconds at call time.
            authParams.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
            BBSResponseResult<BBSAuthData> authResult = bbsApi.auth(getBBSUrl(), authParams);
            // Only an exception result is reported as an error. A non-exception but unsuccessful
            // result is still returned as success, so the caller can read the service's own status
            // and message.
            if (authResult.isException()) {
                return ManagerDataResult.errorResult("LICENSE.BBS_AUTH_FAILED",
                        ResourceBundleUtils.getI18nStr("LICENSE.BBS_AUTH_FAILED"), authResult.getMsg());
            }
            if (authResult.isSuccess()) {
                // The license is written under the console directory with a name built from the
                // current time, so each successful auth writes a new file.
                KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
                String tmpLicenseDatPath = kesDir.getKConsolePath() + String.format("online_license_%s.dat",
                        TimeUtils.HHMMddhhmmss(new Date()));
                localExec.writeFile(authResult.getData().getLicense(), tmpLicenseDatPath);
                // handle throws on a failed change, and the catch below passes on that exception's
                // code, message and detail rather than a generic system error.
                ExecResult loadResult = super.changeLicense(params.getDataDir(), tmpLicenseDatPath);
                ExecResultHandler.handle(loadResult);
            }
            return ManagerDataResult.success(authResult);
        } catch (ManagerException e) {
            return ManagerDataResult.errorResult(e.getErrorCode(), e.getMessage(), e.getDetail());
        }
    }

    @Override
    public ManagerDataResult<BBSResponseResult<String>> invalidateMac(OnlineInvalidateMacParams params) {
        BBSInvalidateDeviceParams invalidateDeviceParams = new BBSInvalidateDeviceParams();
        invalidateDeviceParams.setMacAddress(params.getMacAddress());
        invalidateDeviceParams.setToken(params.getToken());
        invalidateDeviceParams.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
        BBSResponseResult<String> result = bbsApi.invalidateDevice(getBBSUrl(), invalidateDeviceParams);
        // As in authOnline, only an exception result is an error; any other response is wrapped as
        // success for the caller to inspect.
        if (result.isException()) {
            return ManagerDataResult.errorResult("LICENSE.BBS_INVALIDATE_DEVICE_FAILED",
                    ResourceBundleUtils.getI18nStr("LICENSE.BBS_INVALIDATE_DEVICE_FAILED"), result.getMsg());
        }
        return ManagerDataResult.success(result);
    }

    /**
     * AES through CipherUtils with the configured key. decrypt reverses it with the same key, so a
     * changed key leaves the cached username unreadable.
     */
    private String encrypt(String text) {
        return CipherUtils.aes(text, properties.getBbsEncryptKey());
    }

    private String decrypt(String text) {
        return CipherUtils.decryptAES(text, properties.getBbsEncryptKey());
    }
}
