/*
 * Declares the operations on the LAC license agent: reading its settings, editing its config file,
 * managing its database storage path, starting and stopping the agent (including manual mode),
 * registering and stopping the LAC service, probing lac_web and listing active files. Start, stop
 * and manual start take a Consumer<String> that the implementation can feed with text output while
 * it runs. Results come back as ManagerResult, or as ManagerDataResult when data is returned.
 */
package com.mirozo.console.cbb.license;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.license.lac.LacServerActiveFileResult;
import com.mirozo.console.cbb.license.model.LacGetActiveFilesParams;
import com.mirozo.console.cbb.license.model.LacInfo;
import com.mirozo.console.cbb.license.model.LacManualAgentParams;
import com.mirozo.console.cbb.license.model.LacServiceParams;
import com.mirozo.console.cbb.license.model.LacStartAgentParams;
import com.mirozo.console.cbb.license.model.LacStopAgentParams;
import com.mirozo.console.cbb.license.model.LacUpdateAgentConfParams;

import java.util.List;
import java.util.function.Consumer;

public interface LacLicenseManager
{
    /**
     * LAC代理参数配置
     *
     * @return 配置信息
     */
    ManagerDataResult<LacInfo> getLacInfo();

    /**
     * 代理配置文件修改
     *
     * @return 返回结果
     */
    ManagerResult updateLacAgentConf(LacUpdateAgentConfParams param);

    /**
     * LAC删除数据库存储路径
     *
     * @return 返回结果
     */
    ManagerResult removeDbPath(String dbPath);

    /**
     * Answers, inside the data result, whether the given storage path belongs to LAC.
     */
    ManagerDataResult<Boolean> isLacDb(String dbPath);

    /**
     * 启动LAC代理
     *
     * @return 执行结果
     */
    ManagerResult startLacAgent(LacStartAgentParams params, Consumer<String> logPrinter);

    /**
     * 关闭LAC代理
     *
     * @return 结果
     */
    ManagerResult stopLacAgent(LacStopAgentParams params, Consumer<String> logPrinter);

    /**
     * manual 模式下的 agent 启动
     *
     * @return 执行结果
     */
    ManagerResult manualLacAgent(LacManualAgentParams params, Consumer<String> logPrinter);

    /**
     * 注册 LAC 服务
     *
     * @param params 参数
     * @return 执行结果
     */
    ManagerResult addLacService(LacServiceParams params);

    /**
     * 关闭 LAC 服务
     *
     * @param params 参数
     * @return 执行结果
     */
    ManagerResult stopLacService(LacServiceParams params);

    /**
     * 检查 lac_web 的连通性
     *
     * @param host 远程 ip
     * @param port 远程端口
     * @return 执行结果
     */
    ManagerResult checkLacWeb(String host, int port);

    /**
     * Returns the active-file entries reported by the LAC server for the given parameters.
     */
    ManagerDataResult<List<LacServerActiveFileResult>> getLacActiveFiles(LacGetActiveFilesParams params);
}
