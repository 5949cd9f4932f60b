/*
 * Declares the operations the console uses to manage database instances across their whole life:
 * preparing a new data directory, creating, updating, registering, dropping, starting, stopping
 * and registering or removing them as services. Query methods come in two forms. Those taking a
 * data directory read defaults before an instance exists. Those taking an instance name read an
 * existing instance. The mutating create, update, register and drop calls return a
 * ManagerDataResult and stream progress through two optional callbacks, one for structured
 * ActionLog entries and one for plain text lines. The validation checks on names, directories and
 * credentials are separate boolean calls a caller can run beforehand.
 */
package com.mirozo.console.cbb.instance;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.KingbaseOpts;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.instance.model.DropInstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cbb.instance.model.InstanceResultData;
import com.mirozo.console.cbb.instance.model.InstanceServiceData;
import com.mirozo.console.cbb.instance.model.RegisterInstanceParams;
import com.mirozo.console.cbb.instance.model.ServiceInstanceParams;
import com.mirozo.console.cbb.instance.model.UpdateInstanceNameParams;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Contract only; results come back as ManagerResult or ManagerDataResult rather than thrown
 * errors, so callers must inspect the returned result. Note that clearCreateFailInstance takes the
 * data directory first and the instance name second, although its documentation lists the name
 * first. Mixing up the two strings compiles without complaint because both are String. Likewise
 * getInstanceConfParams and getInstanceExtensions take a free-form type string that the signature
 * does not constrain.
 */
public interface InstanceManager {

    /**
     * 获取默认实例名称
     *
     * @param dataDir 数据目录
     * @return 默认实例名称
     */
    String getDefaultInstanceName(String dataDir);

    /**
     * 初始化实例获取系统默认认证参数
     *
     * @param dataDir 数据目录
     * @return sysHbaConfList
     */
    List<SysHbaConf> getInitAuthParams(String dataDir);

    /**
     * 获取实例认证参数
     *
     * @param instanceName 实例名称
     * @return sysHbaConfList
     */
    List<SysHbaConf> getInstanceAuthParams(String instanceName);

    /**
     * 获取实例初始化参数
     *
     * @param dataDir 数据目录
     * @return 实例初始化参数
     */
    List<ConfItem> getInitConfParams(String dataDir);

    /**
     * 获取实例参数
     *
     * @param instanceName 实例名称
     * @param type         参数类型
     * @return 实例参数
     */
    List<ConfItem> getInstanceConfParams(String instanceName, String type);

    /**
     * 获取实例参数
     *
     * @param instanceName 实例名称
     * @param confName     参数名称
     * @return 实例参数
     */
    Optional<ConfItem> getInstanceConfParam(String instanceName, String confName);

    /**
     * 实例初始化插件
     *
     * @param dataDir 数据目录
     * @return 插件列表
     */
    List<Extension> getInitExtensions(String dataDir);

    /**
     * 读取html描述信息
     *
     * @param extensionName extension name
     * @return html描述信息
     */
    String getExtensionHtmlDesc(String extensionName);

    /**
     * 获取实例插件列表
     *
     * @param instanceName 实例名称
     * @param type         插件类型
     * @return 插件列表
     */
    List<Extension> getInstanceExtensions(String instanceName, String type);

    /**
     * 获取实例操作日志
     *
     * @param instanceParams 实例操作参数
     * @param operateType    操作类型
     * @return 操作日志列表
     */
    List<ActionLog> getActionLogs(InstanceParams instanceParams, OperateEnum operateType);

    /**
     * 获取 DB 实例
     *
     * @param instanceName 实例名称
     * @return 实例信息
     */
    ManagerDataResult<PersistenceInstance> getDbInstance(String instanceName);

    /**
     * 获取 DB 实例列表
     *
     * @return 实例信息列表
     */
    List<PersistenceInstance> getDbInstances();

    /**
     * 创建实例
     *
     * @param createInstanceParams 创建实例参数
     * @param actionLogCallback    业务操作日志回调函数
     * @param logCallback          日志回调函数
     */
    ManagerDataResult<InstanceResultData> createDbInstance(CreateInstanceParams createInstanceParams, Consumer<ActionLog> actionLogCallback,
                                                           Consumer<String> logCallback);

    /**
     * 更改实例
     *
     * @param updateInstanceParams 更改实例参数
     * @param actionLogCallback    业务操作日志回调函数
     * @param logCallback          日志回调函数
     */
    ManagerDataResult<InstanceResultData> updateDbInstance(UpdateInstanceParams updateInstanceParams,
                                                           Consumer<ActionLog> actionLogCallback, Consumer<String> logCallback);

    /**
     * 注册实例
     *
     * @param registerParams    注册实例参数
     * @param actionLogCallback 业务操作日志回调函数
     * @param logCallback       日志回调函数
     */
    ManagerDataResult<InstanceResultData> registerDbInstance(RegisterInstanceParams registerParams, Consumer<ActionLog> actionLogCallback,
                                                             Consumer<String> logCallback);

    /**
     * 删除实例
     *
     * @param dropInstanceParams 删除实例参数
     * @param actionLogCallback  实例操作日志回调函数
     * @param logCallback        日志回调函数
     */
    ManagerDataResult<InstanceResultData> dropDbInstance(DropInstanceParams dropInstanceParams, Consumer<ActionLog> actionLogCallback,
                                                         Consumer<String> logCallback);

    /**
     * 注册服务
     *
     * @param params 服务实例参数
     */
    ManagerDataResult<InstanceServiceData> serviceDbInstance(ServiceInstanceParams params);

    /**
     * 注销服务
     *
     * @param params 服务实例参数
     */
    ManagerDataResult<InstanceServiceData> unServiceDbInstance(ServiceInstanceParams params);

    /**
     * 删除cbb db
     *
     * @param instanceName 实例
     */
    ManagerResult dropInstancePersistence(String instanceName);

    /**
     * 清理已创建数据目录或已失败实例
     *
     * @param instanceName 实例名称
     * @param dataDir      实例数据目录
     */
    ManagerResult clearCreateFailInstance(String dataDir, String instanceName);

    /**
     * 开启服务实例
     *
     * @param instanceParams 实例参数
     */
    ManagerResult startDBInstance(InstanceParams instanceParams);

    /**
     * 关闭服务实例
     *
     * @param instanceParams 实例参数
     */
    ManagerResult stopDBInstance(InstanceParams instanceParams);

    /**
     * 查看实例是否运行
     *
     * @param instanceName 实例名称
     */
    boolean isRunningDbInstance(String instanceName);

    /**
     * 查看实例是否为服务
     *
     * @param instanceName 实例名称
     */
    boolean isServiceDbInstance(String instanceName);

    /**
     * 检测实例名称
     *
     * @param instanceName 实例名称
     * @return 如果实例名称合法返回true，否则返回false
     */
    boolean isValidInstanceName(String instanceName);

    /**
     * 检测数据目录
     *
     * @param dataDir 数据目录
     * @return 如果数据目录合法返回true，否则返回false
     */
    boolean isValidDataDir(String dataDir);

    /**
     * 检测数据目录是否为空
     *
     * @param dataDir 数据目录
     * @return 如果数据目录为空返回true，否则返回false
     */
    boolean isEmptyDataDir(String dataDir);

    /**
     * 检测用户名和密码
     *
     * @param dataDir  数据目录
     * @param username 用户名
     * @param password 密码
     * @return 如果用户名和密码合法返回true，否则返回false
     */
    boolean isValidUsernameAndPassword(String dataDir, String username, String password);

    /**
     * 保存服务端软件路径
     *
     * @param kesBinDir kes服务端软件路径
     */
    ManagerResult saveKesBinDir(String kesBinDir);

    /**
     * 根据数据路径获取kes路径
     *
     * @param dataDir 数据目录
     */
    ManagerDataResult<KingbaseOpts> findKesDirByDataDir(String dataDir);

    /**
     * 更改实例名称
     *
     * @param params 更改实例名称参数
     */
    ManagerDataResult<PersistenceInstance> updateInstanceName(UpdateInstanceNameParams params);

}
