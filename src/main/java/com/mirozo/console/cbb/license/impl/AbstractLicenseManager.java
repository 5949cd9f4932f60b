/*
 * Provides shared license helpers: reading the license version from the installed server and
 * installing a new license file. Both look up the server bin dir through KesDirUtils on every
 * call, so a missing bin dir surfaces as that class's unchecked exceptions. Installing takes one
 * of two paths depending on database state: a running server reloads the license through sys_ctl,
 * while for a stopped one the file is copied over after a timestamped backup.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmd;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdParser;
import com.mirozo.console.cbb.common.kes.cmd.SysConfigCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysConfigCmdOptions;
import com.mirozo.console.cbb.common.kes.cmd.SysConfigCmdParser;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmd;
import com.mirozo.console.cbb.common.kes.cmd.SysctlCmdOptions;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicenseManager
{
    private static final Logger logger = LoggerFactory.getLogger(AbstractLicenseManager.class);

    /**
     * 获取当前版本的授权版本号
     *
     * @param exec 执行器
     * @return 授权版本
     * @throws ManagerException 执行异常
     */
    protected String getLicenseVersion(Exec exec) throws ManagerException
    {
        String binDir = KesDirUtils.getServerBinDir();

        // On Windows it asks the kingbase binary for its version and parses one line; on other
        // systems it runs sys_config with the configure option and parses the whole output.
        if (SystemUtils.isWindowsSystem())
        {
            KingbaseCmd cmd = new KingbaseCmd(exec);
            KingbaseCmdOptions options = new KingbaseCmdOptions();
            options.setShowVersion(true);
            ExecResult result = cmd.kingbase(binDir, options);
            // The result is passed to ExecResultHandler before its output is parsed.
            ExecResultHandler.handle(result);
            return KingbaseCmdParser.parseLicenseVersion(result.getSingleLine());
        }
        else
        {
            SysConfigCmd cmd = new SysConfigCmd(exec);
            SysConfigCmdOptions options = new SysConfigCmdOptions();
            options.setConfigure(true);
            ExecResult result = cmd.sysConfig(binDir, options);
            ExecResultHandler.handle(result);
            return SysConfigCmdParser.getLicenseVersion(result.getAllContent());
        }
    }

    /**
     * 更换license
     *
     * @param licenseFile 授权文件路径
     * @return 执行结果
     */
    protected ExecResult changeLicense(String dataDir, String licenseFile)
    {
        String binDir = KesDirUtils.getServerBinDir();
        // Status is always checked on the local machine through LocalExec, whatever executor is
        // used elsewhere.
        SysctlCmd sysctlCmd = new SysctlCmd(new LocalExec());
        // 先查询数据库状态
        ExecResult result = sysctlCmd.status(binDir, dataDir);
        // 1. 如果数据库正常运行，则使用reload方法
        // 2. 如果数据库非正常运行状态，则替换授权文件
        if (result.isReturnOk())
        {
            return reloadLicense(dataDir, licenseFile);
        }
        else
        {
            return replaceLicenseFile(licenseFile);
        }
    }

    /**
     * 使用数据库控制命令,执行重新加载license的命令
     *
     * @return 执行结果
     */
    private ExecResult reloadLicense(String dataDir, String licenseFile)
    {
        String kesBinDir = KesDirUtils.getServerBinDir();
        SysctlCmd cmd = new SysctlCmd(new LocalExec());
        SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
        cmdOptions.setKingbaseData(dataDir);
        cmdOptions.setLicenseFile(licenseFile);
        // The data dir and license file go to sys_ctl as options, and its result is returned to
        // the caller as is.
        return cmd.reloadLicense(kesBinDir, cmdOptions);
    }

    /**
     * 替换授权文件
     * 此时ES数据库是停止状态，将授权文件直接copy到数据库加载的目录下
     * <p>
     * 备注:
     * 备份授权文件用的是java.nio.file下的Files.copy方法，不是commons-io的copy方法
     *
     * @return 执行结果
     */
    private ExecResult replaceLicenseFile(String licenseFile)
    {
        try
        {
            KesDir kesDir = KesDir.buildByBinDir(KesDirUtils.getServerBinDir());
            // The backup name is rootDir followed directly by license.dat_ and a timestamp to the
            // second. rootDir must therefore end with a separator for the backup to sit inside it,
            // and two replacements within the same second overwrite the same backup.
            String bakPath = String.format("%slicense.dat_%s", kesDir.getRootDir(),
                    new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));
            Path licensePath = Paths.get(kesDir.getLicenseFilePath());
            // The backup is made first; if the current license file is missing or cannot be
            // copied, the new file is not installed and an error result is returned.
            Files.copy(licensePath, Paths.get(bakPath), StandardCopyOption.REPLACE_EXISTING);
            // Overwrites the license path that KesDir reports, which is the file the stopped
            // database loads.
            Files.copy(Paths.get(licenseFile), licensePath, StandardCopyOption.REPLACE_EXISTING);
            return ExecResult.successResult();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            logger.error(e.getMessage());
            return ExecResult.errorResult(e);
        }
    }
}
