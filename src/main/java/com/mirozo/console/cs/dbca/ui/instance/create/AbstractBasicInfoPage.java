/*
 * Base for the basic-information step of instance creation. On construction it fills the shared
 * CreateInstanceParams with a default instance name, data directory, log directory, database mode
 * and case setting, and subclasses build their form fields from those values. It supplies form
 * validation rules for instance name, port, data directory and log directory. It also offers a
 * port check that reports through error dialogs, and a helper that rebuilds the data directory
 * path when the instance name changes. The InstanceCreateModel is the state these pages share, and
 * subclasses write their edits back into it in savePageData.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.features.DBModeModel;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.common.utils.ValidUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KFormItemRule;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建实例基本配置页面
 */
public abstract class AbstractBasicInfoPage extends AbstractActionPage {

    protected final InstanceManager instanceManager;

    protected InstanceCreateModel createModel;

    protected DBModeModel dbModeModel;

    /**
     * Both fields must be assigned before initDefaultData runs, because it reads instanceManager
     * and dbModeModel.
     */
    public AbstractBasicInfoPage(InstanceCreateModel createModel) {
        this.createModel = createModel;
        this.dbModeModel = DBModeModel.buildByFeatures();
        this.instanceManager = SpringUtils.getBean(InstanceManager.class);
        initDefaultData();
    }

    /**
     * 创建实例名校验规则
     * 实例名不能在已存在的实例中使用
     */
    protected KFormItemRule createInstanceNameItemRule() {
        // The value is cast to String. The rule fails with the name-used message whenever
        // isValidInstanceName returns false.
        return new KFormItemRule((val) -> {
            String instanceName = (String) val;
            if (!instanceManager.isValidInstanceName(instanceName)) {
                return KFormItemRule.ValidatorResult.error(
                        KConsoleResourceBundleUtils.getI18nStr("INSTANCE.ERROR.INSTANCE_NAME_USED"));
            }
            return KFormItemRule.ValidatorResult.success();
        });
    }

    /**
     * 创建目录校验规则
     * 目录不能已存在
     */
    protected KFormItemRule createDirItemRule() {
        return new KFormItemRule((val) -> {
            String dataDir = (String) val;
            // Any existing directory at the path fails the rule, so only a path with no directory
            // there passes.
            if (FileUtils.isExistDirectory(dataDir)) {
                return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.DIR_EXIST"));
            } else {
                return KFormItemRule.ValidatorResult.success();
            }
        });
    }

    /**
     * 创建数据目录校验规则
     * 目录不能存在数据库配置文件
     */
    protected KFormItemRule createDataDirItemRule() {
        return new KFormItemRule((val) -> {
            String dataDir = (String) val;
            //目录不能存在Kingbase配置文件
            if (instanceManager.isEmptyDataDir(dataDir)) {
                return KFormItemRule.ValidatorResult.success();
            } else {
                return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.DIR_EXIST"));
            }
        });
    }

    /**
     * 创建端口校验规则
     * 端口格式必须合法
     */
    protected KFormItemRule createPortItemRule() {
        return new KFormItemRule((val) -> {
            if (ValidUtils.validPort((String) val)) {
                return KFormItemRule.ValidatorResult.success();
            }
            return KFormItemRule.ValidatorResult.error(KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_PORT"));
        });
    }

    /**
     * 检测端口是否合法且未被其它服务占用
     *
     * @param port String
     * @return boolean
     */
    protected boolean checkPortValid(String port) {

        // 校验端口
        if (StringUtils.isBlank(port)) {
            // Checks run in order and stop at the first failure, each showing its own error dialog
            // on the current frame: first blank, then format, then whether the port is in use.
            KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NEED_INPUT_PORT"));
            return false;
        }

        if (!ValidUtils.validPort(port)) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_PORT"));
            return false;
        }

        // parseInt is reached only after validPort has accepted the string, so a blank or
        // malformed value never gets here. For example, "54321" is parsed and then probed with
        // SystemUtils.isUsedPort.
        if (SystemUtils.isUsedPort(Integer.parseInt(port))) {
            KDialog.error(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.PORT_USED"));
            return false;
        }

        return true;
    }

    /**
     * 初始化默认数据
     */
    private void initDefaultData() {
        CreateInstanceParams instanceParams = this.createModel.getInstanceParams();

        String installDir = KesDirUtils.getInstallDir();
        String instanceName = instanceManager.getDefaultInstanceName(installDir);
        // The two strings are joined as they are, with no separator added. For example, installDir
        // "/opt/x/" and name "inst" give "/opt/x/inst".
        String dataDir = String.format("%s%s", installDir, instanceName);

        instanceParams.setInstanceName(instanceName);
        instanceParams.setDataDir(dataDir);
        // The default log directory is derived from the data directory through KesDataDir, so both
        // start out tied to the instance name.
        instanceParams.setLogDir(KesDataDir.buildByDataDir(dataDir).getDefaultLogDir());

        // Mode and case flag come from the DBModeModel built from features in the constructor.
        instanceParams.setDbmode(dbModeModel.getDbMode());
        instanceParams.setEnableCi(dbModeModel.getEnableCi());

    }

    /**
     * 实例名改变时，动态修改实例目录
     * /opt/Kingbase/ES/V8/instance-v8.0 => /opt/Kingbase/ES/V8/instance-new-name
     * @param instanceName 新实例名称
     * @return 根据实例名改变后最新的实例目录
     */
    protected String getNewDataDirOnInstanceNameChange(String instanceName, String oldDataDir) {
        // Keeps everything up to and including the last File.separator and appends the new name.
        // With separator '/', "/opt/a/instance-v8.0" and "db2" give index 7 and "/opt/a/db2". With
        // no separator, lastIndexOf gives -1, so index is 0 and the result is just the instance
        // name.
        int index = oldDataDir.lastIndexOf(File.separator) + 1;
        return oldDataDir.substring(0, index) + instanceName;
    }
}
