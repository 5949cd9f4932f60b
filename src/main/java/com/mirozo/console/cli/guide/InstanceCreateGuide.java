/*
 * Runs an interactive console wizard that gathers every setting for a new database instance into
 * one CreateInstanceParams, one prompt after another, checking some answers as they are typed. It
 * then prints a preview, asks for confirmation, and passes the parameters to InstanceManager for
 * creation. Later prompts depend on earlier answers: the default data directory comes from the
 * install directory and instance name, the default log directory from the data directory, and the
 * locale choices from the encoding. Some steps appear only on Linux, only on Windows, or only for
 * certain modes. After creation it prints follow-up commands on success or offers cleanup on
 * failure, then hands control to showContinueGuideItem.
 */
package com.mirozo.console.cli.guide;

import com.mirozo.console.cbb.common.AppArgs;
import com.mirozo.console.cbb.common.EnumOption;
import com.mirozo.console.cbb.common.features.DBModeModel;
import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.enums.AuthMethodEnum;
import com.mirozo.console.cbb.common.kes.enums.BlockSizeEnum;
import com.mirozo.console.cbb.common.kes.enums.DBEncodeLocalMapping;
import com.mirozo.console.cbb.common.kes.enums.DbEncodeEnum;
import com.mirozo.console.cbb.common.kes.enums.DbLocalEnum;
import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;
import com.mirozo.console.cbb.common.kes.enums.EnableCIEnum;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.common.utils.ValidUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;
import com.mirozo.console.cbb.instance.model.InstanceServiceData;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cli.guide.item.ConfirmGuideItem;
import com.mirozo.console.cli.guide.item.EnumsGuideItem;
import com.mirozo.console.cli.guide.item.InputGuideItem;
import com.mirozo.console.cli.guide.item.PasswordGuideItem;
import com.mirozo.console.cli.guide.item.PropertyGuideItem;
import com.mirozo.console.cli.utils.CLIResourceBundleUtils;
import com.mirozo.console.cli.utils.PrintUtils;

import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class InstanceCreateGuide extends AbstractGuide implements Guide {

    /**
     * Replaced at the start of every show() call, so a repeated run never carries answers over;
     * each step writes into it and printPreview reads it back.
     */
    private CreateInstanceParams instanceParams;

    /**
     * Looked up from the Spring context when the guide is built; it supplies the default name, the
     * name and directory checks, creation and cleanup.
     */
    private final InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);

    /**
     * Built once per guide from the enabled features; it seeds dbmode and enableCi and decides
     * whether the mode step is shown at all.
     */
    private final DBModeModel dbModeModel = DBModeModel.buildByFeatures();

    public InstanceCreateGuide(AppArgs appArgs, Guide parent) {
        super(appArgs, parent);
    }

    @Override
    public void show() {
        // Seeding dbmode and enableCi here ensures both hold a value even when step 7 is skipped
        // because dbModeModel hides the mode prompt.
        this.instanceParams = new CreateInstanceParams();
        instanceParams.setDbmode(dbModeModel.getDbMode());
        instanceParams.setEnableCi(dbModeModel.getEnableCi());
        PrintUtils.printGuideTitle("OPERATE_ENUM.CREATE");

        // 1. instance name
        final String installDir = KesDirUtils.getInstallDir();
        final String defaultInstanceName = instanceManager.getDefaultInstanceName(installDir);
        InputGuideItem instanceNameItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.NAME.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.NAME.TIP"),
                defaultInstanceName, (v) -> {
            // A validator that returns false prints the reason and rejects the entered value; the
            // same pattern is used by the port, data directory and log directory prompts.
            boolean valid = instanceManager.isValidInstanceName(v);
            if (!valid) {
                PrintUtils.printlnI18nKey("INSTANCE.CREATE.NAME.ERROR.USED");
                return false;
            }
            return true;
        });
        final String instanceName = instanceNameItem.show(true);
        instanceParams.setInstanceName(instanceName);

        // 2. instance port
        InputGuideItem portItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.PORT.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.PORT.TIP"),
                DefaultValue.DEFAULT_DB_PORT, (v) -> {
            boolean validPort = ValidUtils.validPort(v);
            if (!validPort) {
                PrintUtils.printlnI18nKey("INSTANCE.CREATE.PORT.ERROR.INVALID");
                return false;
            }
            // The parse runs only after validPort has accepted the text, so non-numeric input is
            // rejected before Integer.parseInt could throw NumberFormatException.
            boolean usedPort = SystemUtils.isUsedPort(Integer.parseInt(v));
            if (usedPort) {
                PrintUtils.printlnI18nKey("INSTANCE.CREATE.PORT.ERROR.USED");
                return false;
            }
            return true;
        });
        final String port = portItem.show(true);
        instanceParams.setPort(port);

        // 3. system user
        InputGuideItem systemItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SYSTEM.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SYSTEM.TIP"),
                DefaultValue.DEFAULT_SYSTEM_USER);
        // No validator is given, so any user name is accepted as typed.
        final String systemName = systemItem.show(false);
        instanceParams.setUsername(systemName);

        // 4. system user password
        PasswordGuideItem systemPwdItem = new PasswordGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SYSTEM_PASSWORD.TIP"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SYSTEM_CONFIRM_PASSWORD.TIP"));
        // The item is given both a prompt text and a confirmation text; only the final password
        // string is stored.
        final String systemPwd = systemPwdItem.show(true);
        instanceParams.setPassword(systemPwd);

        // 5. data directory
        InputGuideItem dataDirItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.DATA_DIR.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.DATA_DIR.TIP"),
                installDir + instanceName, (v) -> {
            // The directory is accepted only when the manager reports it empty. This is looser
            // than the log directory rule below, which rejects any directory that already exists.
            boolean isEmpty = instanceManager.isEmptyDataDir(v);
            if (!isEmpty) {
                PrintUtils.printlnI18nKey("COMMON.ERROR.DIR.EXIST");
                return false;
            }
            return true;
        });
        final String dataDir = dataDirItem.show(true);
        instanceParams.setDataDir(dataDir);

        //6. log dir
        String defaultLogDir = KesDataDir.buildByDataDir(dataDir).getDefaultLogDir();
        // The default is derived from the chosen data directory and normalized, so a path such as
        // "/data/db1/../log" is shown as "/data/log".
        InputGuideItem logDirItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.LOG_DIR.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.LOG_DIR.TIP"),
                Paths.get(defaultLogDir).normalize().toString(), (v) -> {
            boolean isExist = FileUtils.isExistDirectory(v);
            if (isExist) {
                PrintUtils.printlnI18nKey("COMMON.ERROR.DIR.EXIST");
                return false;
            }
            return true;
        });
        final String logDir = logDirItem.show(true);
        instanceParams.setLogDir(logDir);

        //7.Database compatibility mode
        if (dbModeModel.isShowDbMode()) {
            // ORACLE is the preselected mode. When this block is skipped, the dbmode and enableCi
            // values seeded at the start of show() remain.
            EnumsGuideItem modeItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.DB_MODE.TITLE"),
                    CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.DB_MODE.TIP"),
                    dbModeModel.getDbModeEnums(), DbModeEnum.ORACLE);
            EnumOption mode = modeItem.show(true);
            instanceParams.setDbmode(mode.getValue());
            DbModeEnum dbModeEnum = DbModeEnum.fromValue(mode.getValue());
            // Choosing a mode always overwrites the seeded enableCi: true for ORACLE and PG, false
            // for every other mode.
            if (dbModeEnum.equals(DbModeEnum.ORACLE) || dbModeEnum.equals(DbModeEnum.PG)) {
                instanceParams.setEnableCi(true);
            } else {
                instanceParams.setEnableCi(false);
            }

            //8.enable ci (only asked in oracle mode)
            if (dbModeEnum.equals(DbModeEnum.ORACLE)) {
                // The preselected answer mirrors the value just set, so in ORACLE mode it starts
                // as YES. PG keeps true without ever being asked.
                EnumsGuideItem enableCIItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.ENABLE_CI.TITLE"),
                        CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.ENABLE_CI.TIP"),
                        EnableCIEnum.values(), instanceParams.getEnableCi() ? EnableCIEnum.YES : EnableCIEnum.NO);
                EnumOption enableCI = enableCIItem.show(true);
                // Only an option whose value equals YES's value yields true; any other choice
                // stores false.
                instanceParams.setEnableCi(EnableCIEnum.YES.getValue().equals(enableCI.getValue()));
            }
        }

        //9.encoding
        EnumsGuideItem encodingItem;
        // Both branches offer the same encodings; only the preselected default differs, UTF8 on
        // Linux and GBK elsewhere.
        if (SystemUtils.isLinuxSystem()) {
            encodingItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.ENCODING.TITLE"),
                    CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.ENCODING.TIP"),
                    DbEncodeEnum.values(), DbEncodeEnum.UTF8);
        } else {
            encodingItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.ENCODING.TITLE"),
                    CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.ENCODING.TIP"),
                    DbEncodeEnum.values(), DbEncodeEnum.GBK);
        }
        EnumOption encoding = encodingItem.show(true);
        instanceParams.setEncoding(encoding.getValue());

        //10.locale
        if (SystemUtils.isLinuxSystem()) {
            // This must follow step 9, because the locale list is looked up from the stored
            // encoding. The mapping must return at least one locale, since element 0 is used as
            // the default.
            DBEncodeLocalMapping encodeLocalMapping = new DBEncodeLocalMapping();
            DbLocalEnum[] localEnumsByEncodeValue = encodeLocalMapping.getLocalEnumsByEncodeValue(instanceParams.getEncoding());
            EnumsGuideItem localeItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.LOCALE.TITLE"),
                    CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.LOCALE.TIP"),
                    localEnumsByEncodeValue, localEnumsByEncodeValue[0]);
            EnumOption locale = localeItem.show(true);
            instanceParams.setLocale(locale.getValue());
        }

        //11.block size
        EnumsGuideItem blockSizeItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.BLOCK_SIZE.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.BLOCK_SIZE.TIP"),
                BlockSizeEnum.values(), BlockSizeEnum._8KB);
        // The stored value is the enum's value; the preview appends "kB" to it, so a value of "8"
        // is shown as "8kB".
        EnumOption blockSize = blockSizeItem.show(true);
        instanceParams.setBlockSize(blockSize.getValue());

        //12.auth  method
        EnumsGuideItem methodItem = new EnumsGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.METHOD.TITLE"),
                CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.METHOD.TIP"),
                Arrays.stream(AuthMethodEnum.values())
                        .filter(AuthMethodEnum::isSupportHostSocket).toArray(AuthMethodEnum[]::new), AuthMethodEnum.SCRAM_SHA_256);
        // Only methods whose isSupportHostSocket is true are offered.
        EnumOption method = methodItem.show(true);
        instanceParams.setAuth(method.getValue());

        //13.sao management database user
        AuthMethodEnum authMethod = AuthMethodEnum.fromValue(method.getValue());
        // The SAO and SSO steps are skipped only when the chosen method is a bcprov one and
        // AppArgs.isBcprov() is false. In that case saoname and ssoname stay unset and the preview
        // leaves them out.
        if (!authMethod.isBcprov() || AppArgs.isBcprov()) {
            ConfirmGuideItem saoConfirmItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SAO.CONFIRM"), false);
            // Declining leaves both the SAO name and the SAO password unset.
            boolean isSAO = saoConfirmItem.show(true);
            if (isSAO) {
                InputGuideItem saoItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SAO.TITLE"),
                        CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SAO.TIP"),
                        DefaultValue.DEFAULT_SAO_USER);
                final String saoName = saoItem.show(false);
                instanceParams.setSaoname(saoName);

                // sao user password
                PasswordGuideItem saoPwdItem = new PasswordGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SAO_PASSWORD.TIP"),
                        CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SAO_CONFIRM_PASSWORD.TIP"));
                final String saoPwd = saoPwdItem.show(true);
                instanceParams.setSaoPassword(saoPwd);
            }

            //14.sso user
            ConfirmGuideItem ssoConfirmItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SSO.CONFIRM"), false);
            // As with SAO, declining leaves the SSO name and password unset, and the preview then
            // omits the SSO row.
            boolean isSSO = ssoConfirmItem.show(true);
            if (isSSO) {
                InputGuideItem ssoItem = new InputGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SSO.TITLE"),
                        CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SSO.TIP"),
                        DefaultValue.DEFAULT_SSO_USER);
                final String ssoName = ssoItem.show(false);
                instanceParams.setSsoname(ssoName);

                // sso user password
                PasswordGuideItem ssoPwdItem = new PasswordGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SSO_PASSWORD.TIP"),
                        CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SSO_CONFIRM_PASSWORD.TIP"));
                final String ssoPwd = ssoPwdItem.show(true);
                instanceParams.setSsoPassword(ssoPwd);
            }
        }

        //15.register service
        boolean isService = false;
        // On systems other than Windows nothing is asked and setIsService is never called. The
        // local isService stays false and is reused after creation to decide whether the Windows
        // service command is printed.
        if (SystemUtils.isWindowsSystem()) {
            ConfirmGuideItem serviceItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.SERVICE.TITLE"));
            isService = serviceItem.show(true);
            instanceParams.setIsService(isService);
        }

        //16.start instance
        ConfirmGuideItem startItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.START.TITLE"));
        // The local copy is reused after a successful creation: when false, the command to start
        // the instance by hand is printed.
        boolean isStart = startItem.show(true);
        instanceParams.setIsStart(isStart);

        //preview

        printPreview(instanceParams);

        //execute
        ConfirmGuideItem execItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.CONFIRM.TITLE"));
        // Declining skips creation entirely, but the flow still reaches the continue prompt at the
        // end.
        boolean isExec = execItem.show(true);
        if (isExec) {
            // printProcess is passed as the progress callback. The second callback has an empty
            // body, so the result data is handled only through the returned result.
            ManagerDataResult<InstanceResultData> result = instanceManager.createDbInstance(instanceParams, this::printProcess, (data) -> {
            });
            if (result.isSuccess()) {
                //success
                InstanceResultData resultData = result.getData();
                // The service data is read on every success, and the Linux and Windows branches
                // below use it.
                InstanceServiceData serviceData = resultData.getServiceResultData();
                PrintUtils.printLineBreak();
                PrintUtils.printlnI18nKey("INSTANCE.CREATE.PROCESS.FINISH");
                PrintUtils.printLineBreak();
                if (!isStart) {
                    PrintUtils.printlnI18nKey("INSTANCE.CREATE.START.SCRIPT", " " + resultData.getStartCmd());
                }
                // On Linux the command to add a service is always printed, because no service step
                // was offered there. On Windows it is printed only when the user declined
                // registration in step 15.
                if (SystemUtils.isLinuxSystem()) {
                    PrintUtils.printlnI18nKey("INSTANCE.SERVICE.ADD.LINUX_TITLE");
                    PrintUtils.println(serviceData.getUnixAddServiceCmd());
                }
                if (!isService && SystemUtils.isWindowsSystem()) {
                    PrintUtils.printlnI18nKey("INSTANCE.CREATE.SERVICE.WIDOWS_TITLE", " " + serviceData.getWinAddServiceCmd());
                }
            } else {
                PrintUtils.printLineBreak();
                PrintUtils.printlnI18nKey("INSTANCE.CREATE.PROCESS.ERROR");
                PrintUtils.println(result.getMsg());
                // Cleanup is offered, not forced. Answering yes passes the chosen data and log
                // directories to clearCreateFailInstance.
                ConfirmGuideItem clearItem = new ConfirmGuideItem(CLIResourceBundleUtils.getI18nStr("INSTANCE.CREATE.PROCESS.ERROR.CLEAR"));
                boolean isClear = clearItem.show(true);
                if (isClear) {
                    instanceManager.clearCreateFailInstance(instanceParams.getDataDir(), instanceParams.getLogDir());
                }
            }
        }
        //17 confirm continue or back
        showContinueGuideItem();
    }

    /**
     * Lists the collected settings before execution. The optional rows follow the same conditions
     * as the prompts: SAO and SSO appear only when a name is set, locale only on Linux, and
     * service only on Windows. Passwords are never listed.
     */
    private void printPreview(CreateInstanceParams instanceParams) {
        PrintUtils.printlnI18nKey("INSTANCE.CREATE.PREVIEW.TITLE");
        PropertyGuideItem propertyItem = new PropertyGuideItem();
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.INSTANCE_NAME"), instanceParams.getInstanceName());
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.PORT"), instanceParams.getPort());
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.SYSTEM"), instanceParams.getUsername());
        if (StringUtils.isNotBlank(instanceParams.getSaoname())) {
            propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.SAO"), instanceParams.getSaoname());
        }
        if (StringUtils.isNotBlank(instanceParams.getSsoname())) {
            propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.SSO"), instanceParams.getSsoname());
        }
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.DATA_DIR"), instanceParams.getDataDir());
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.LOG_IDR"), instanceParams.getLogDir());
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.DB_MODE"), instanceParams.getDbmode());
        // enableCi is shown through the enum's title rather than as a raw boolean, so the preview
        // matches the option text used in step 8.
        EnableCIEnum enableCIEnum = instanceParams.getEnableCi() ? EnableCIEnum.YES : EnableCIEnum.NO;
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.ENABLE_CI"), enableCIEnum.getTitle());
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.ENCODING"), instanceParams.getEncoding());
        if (SystemUtils.isLinuxSystem()) {
            propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.LOCALE"), instanceParams.getLocale());
        }
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.BLOCK_SIZE"), instanceParams.getBlockSize() + "kB");
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.METHOD"), instanceParams.getAuth());
        if (SystemUtils.isWindowsSystem()) {
            propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.IS_SERVICE"), instanceParams.getIsService() ? "yes" : "no");
        }
        // Both flags are printed as literal "yes" or "no" strings, not through EnableCIEnum
        // titles.
        propertyItem.add(CLIResourceBundleUtils.getI18nStr("INSTANCE.PREVIEW.IS_START"), instanceParams.getIsStart() ? "yes" : "no");
        propertyItem.show(false);
    }

}
