/*
 * Builds license information for a local database instance, and installs a new license file once
 * it has been checked. getLicenseInfo picks one of two sources. A started instance is queried over
 * JDBC, which works only if it is registered. Otherwise the server binary's license check runs
 * against the data directory. The server version is then added, and on Linux the LAC flag.
 * authLocal runs the same check against a candidate file and passes it to the inherited
 * changeLicense only when the result is valid. Failures in these steps arrive as ManagerException
 * and become error results at the public methods.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.jdbc.JdbcTemplate;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmd;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdParser;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.kes.model.LicenseFileInfo;
import com.mirozo.console.cbb.common.kes.model.LicenseFileInfoItem;
import com.mirozo.console.cbb.common.kes.model.LicenseFileInfoParse;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.persistence.InstancePersistence;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cbb.license.LacLicenseManager;
import com.mirozo.console.cbb.license.LocalLicenseManager;
import com.mirozo.console.cbb.license.model.LicenseInfo;
import com.mirozo.console.cbb.license.model.LocalAuthParams;
import com.mirozo.console.cbb.license.model.LocalGetLicenseInfoParams;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 本地授权服务
 */
@Service
public class LocalLicenseManagerImpl extends AbstractLicenseManager implements LocalLicenseManager {

    /**
     * Injected executor used for the license check command, for reading the license file and for
     * the inherited license version lookup; showVersion builds its own LocalExec instead.
     */
    @Autowired
    private Exec localExec;

    @Autowired
    private LacLicenseManager lacLicenseManager;

    @Autowired
    private InstancePersistence instancePersistence;

    /**
     * 获取授权信息
     *
     * @return 授权信息
     */
    @Override
    public ManagerDataResult<LicenseInfo> getLicenseInfo(LocalGetLicenseInfoParams params) {
        // A ManagerException from either branch, from the version command or from its handler is
        // caught below. It is returned as a system error carrying the exception message, so
        // callers get a result object rather than an exception.
        try {
            LicenseInfo licenseInfo;
            // 如果实例已经启动，则通过JDBC接口获取授权信息
            // 如果实例没有启动，则执行 kingbase --check-license 命令 获得授权信息
            if (params.isStarted()) {
                // This path needs the username and password from params, and fails with
                // SYSTEM_ERROR when the data directory is not a registered instance.
                licenseInfo = getStartInstanceLicenseInfo(params);
            } else {
                licenseInfo = getDatabaseLicenseInfo(params.getDataDir());
            }
            // 查询KES版本
            ExecResult versionResult = showVersion();
            // handle throws ManagerException for a failed version command, so the version is
            // parsed only from a successful run.
            ExecResultHandler.handle(versionResult);
            licenseInfo.setDbVersion(KingbaseCmdParser.parseVersion(versionResult.getAllContent()));

            // The LAC check runs only on Linux; elsewhere lac keeps whatever default LicenseInfo
            // has.
            if (SystemUtils.isLinuxSystem()) {
                ManagerDataResult<Boolean> dataResult = lacLicenseManager.isLacDb(params.getDataDir());
                // A failed isLacDb lookup is ignored rather than failing the request, and lac is
                // only ever set to true here, never to false.
                if (dataResult.isSuccess() && dataResult.getData()) {
                    licenseInfo.setLac(true);
                }
            }

            return ManagerDataResult.success(licenseInfo);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * Reads license state from a running instance found by its data directory in the instance
     * registry, always connecting to localhost on the registered port and to the database named
     * test.
     */
    private LicenseInfo getStartInstanceLicenseInfo(LocalGetLicenseInfoParams params) throws ManagerException {
        Optional<PersistenceInstance> optional = instancePersistence.getInstanceByDataDir(params.getDataDir());
        // 仅针对注册的本地实例
        if (!optional.isPresent()) {
            throw new ManagerException("SYSTEM_ERROR", ResourceBundleUtils.getI18nStr("SYSTEM_ERROR"));
        }
        try {
            PersistenceInstance instance = optional.get();
            String host = "localhost";
            String database = "test";
            Integer validDays = JdbcTemplate.queryLicenseValidDays(host, instance.getPort(), database,
                    params.getUsername(), params.getPassword());
            String licenseInfoContent = JdbcTemplate
                    .queryLicenseInfo(host, instance.getPort(), database, params.getUsername(), params.getPassword());
            LicenseInfo licenseInfo = new LicenseInfo();
            // The valid-days value drives three fields. A positive count is valid, and -2 is
            // treated as valid and never expiring. Zero and any other negative count are invalid.
            // For example, 30 gives valid true, neverExpire false and an expire date 30 days after
            // today, while -2 gives valid and neverExpire with an empty expire date.
            licenseInfo.setValid(validDays > 0 || validDays == -2);
            licenseInfo.setNeverExpire(validDays == -2);
            licenseInfo.setExpire(calcExpireDate(validDays));
            licenseInfo.setValidDays(String.valueOf(validDays));
            // The version here comes from the inherited license version lookup, not from the
            // queried license content.
            licenseInfo.setVersion(getLicenseReadVersion());
            String[] lines = licenseInfoContent.split("\n");
            // 跳过前两行，从第三行开始解析授权项
            List<LicenseFileInfoItem> items = new ArrayList<>();
            // The first two lines of the content are treated as a header and each later line
            // becomes one item, so content of two lines or fewer yields an empty list.
            if (lines.length > 2) {
                for (int i = 2; i < lines.length; i++) {
                    items.add(LicenseFileInfoParse.toLicenseFileInfoItem(lines[i]));
                }
            }
            licenseInfo.setItems(items);
            return licenseInfo;
        } catch (SQLException e) {
            e.printStackTrace();
            // SQL failures are rethrown with the driver's message, so getLicenseInfo reports them
            // as a system error.
            throw new ManagerException("SYSTEM_ERROR", e.getMessage());
        }
    }

    /* 如果实例没有启动，则执行 kingbase --check-license 命令 获得授权信息
     */
    private LicenseInfo getDatabaseLicenseInfo(String dataDir) throws ManagerException {
        // 获取授权信息
        KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
        // The license file path is taken from the server bin directory layout; dataDir is used
        // only by the check command.
        String licensePath = kesDir.getLicenseFilePath();
        // An empty string is passed as the license file, whereas authLocal passes the path of a
        // candidate file.
        ExecResult check = checkLicense(dataDir, "");
        ExecResultHandler.handleExec(check);
        CheckLicenseResult checkResult = KingbaseCmdParser.parseCheckLicense(check.getAllContent());
        LicenseInfo licenseInfo = new LicenseInfo();
        licenseInfo.setValid(checkResult.isValid());
        licenseInfo.setNeverExpire(checkResult.isNeverExpire());
        licenseInfo.setExpire(checkResult.getExpire());
        // Days remaining are recomputed from the parsed expire date against today. For example, a
        // date ten days ahead gives "10", and a blank date gives an empty string.
        licenseInfo.setValidDays(calcValidDays(checkResult.getExpire()));
        licenseInfo.setErrorMsg(checkResult.getMessage());
        ExecOptions execOptions = new ExecOptions();
        execOptions.setCharset(StandardCharsets.UTF_8.name());
        // 读取授权文件的执行结果不在此处检查
        ExecResult readResult = localExec.readFile(licensePath, execOptions);
        LicenseFileInfo licenseFile = LicenseFileInfoParse.parse(readResult.getContent());
        licenseInfo.setVersion(licenseFile.getVersion());
        licenseInfo.setItems(licenseFile.getItems());
        return licenseInfo;
    }

    /**
     * 本地授权服务
     *
     * @return 授权结果，返回中包含 CheckLicenseResult，注意只有验证成功才有值
     */
    @Override
    public ManagerDataResult<CheckLicenseResult> authLocal(LocalAuthParams params) {
        try {
            // A missing file returns its own error code before any command runs.
            if (!params.getLicenseFile().exists()) {
                return ManagerDataResult.errorResult("LICENSE.LICENSE_FILE_NOT_EXIST");
            }
            ExecResult checkResult = checkLicense(params.getDataDir(), params.getLicenseFile().getAbsolutePath());
            ExecResultHandler.handleExec(checkResult);
            CheckLicenseResult licenseResult = KingbaseCmdParser.parseCheckLicense(checkResult.getAllContent());
            // An invalid check returns the original command output as detail, and the current
            // license is left in place.
            if (!licenseResult.isValid()) {
                return ManagerDataResult.errorResult("LICENSE.LICENSE_CHECK_FAILED",
                        ResourceBundleUtils.getI18nStr("LICENSE.LICENSE_CHECK_FAILED"), licenseResult.getOriginContent());
            }
            // 验证成功后，更换授权文件
            ExecResult reloadResult = super.changeLicense(params.getDataDir(), params.getLicenseFile().getAbsolutePath());
            ExecResultHandler.handleExec(reloadResult);
            return ManagerDataResult.success(licenseResult);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * 获取数据库版本
     *
     * @return 版本命令的执行结果
     */
    private ExecResult showVersion() {
        String kesBinDir = KesDirUtils.getServerBinDir();
        // Uses a fresh LocalExec rather than the injected executor.
        KingbaseCmd cmd = new KingbaseCmd(new LocalExec());
        KingbaseCmdOptions cmdOptions = new KingbaseCmdOptions();
        cmdOptions.setShowVersion(true);
        return cmd.kingbase(kesBinDir, cmdOptions);
    }

    /**
     * Returns the signed number of whole days from today to the date, which must be in the ISO
     * form LocalDate.parse accepts. A past date gives a negative count; a string in any other form
     * throws DateTimeParseException.
     */
    private String calcValidDays(String expireDateStr) {
        if (StringUtils.isBlank(expireDateStr)) {
            return StringUtils.EMPTY;
        }
        // 将字符串转换为LocalDate对象
        LocalDate expireDate = LocalDate.parse(expireDateStr);
        // 计算两个日期之间的天数
        long days = ChronoUnit.DAYS.between(LocalDate.now(), expireDate);
        return String.valueOf(days);
    }

    /**
     * Negative counts, including -2, give an empty date, while zero gives today's date.
     */
    private String calcExpireDate(Integer validDays) {
        if (validDays < 0) {
            return StringUtils.EMPTY;
        }
        LocalDate today = LocalDate.now();
        LocalDate expireDate = today.plusDays(validDays);
        return expireDate.toString();
    }

    /**
     * Runs the server binary in check-license mode with the given data directory and license file
     * through the injected executor. The result is returned unchecked, so each caller decides how
     * a failure is handled.
     */
    private ExecResult checkLicense(String dataDir, String licenseFile) {
        String kesBinDir = KesDirUtils.getServerBinDir();
        KingbaseCmd cmd = new KingbaseCmd(localExec);
        KingbaseCmdOptions cmdOptions = new KingbaseCmdOptions();
        cmdOptions.setCheckLicense(true);
        cmdOptions.setDataDir(dataDir);
        cmdOptions.setLicenseFile(licenseFile);
        return cmd.kingbase(kesBinDir, cmdOptions);
    }


    /**
     * Keeps only the first character of the inherited version and appends ".0", so a version
     * starting with 3 becomes "3.0". A blank version gives an empty string.
     */
    private String getLicenseReadVersion() throws ManagerException {
        String version = super.getLicenseVersion(localExec);
        if (StringUtils.isNotBlank(version)) {
            return String.format("%s.0", version.charAt(0));
        }
        return StringUtils.EMPTY;
    }
}
