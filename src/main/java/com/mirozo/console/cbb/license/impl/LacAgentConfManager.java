/*
 * Plugs the lac_agent config file into AbstractConfigManager: it names lac_agent.ftl as the
 * template for the file and turns the parsed list of ConfItem entries into a LacAgentConf through
 * LacAgentConfParse.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.confFile.AbstractConfigManager;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.kes.conf.LacAgentConfParse;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 解析 lac_agent 的 conf 文件
 */
@Service("lacAgentConfManager")
public class LacAgentConfManager extends AbstractConfigManager<LacAgentConf>
{

    @Override
    protected String getConfFileTemplate()
    {
        // 模板名
        return "lac_agent.ftl";
    }

    @Override
    protected LacAgentConf toConfFile(List<ConfItem> confItems)
    {
        return LacAgentConfParse.toLacAgentConf(confItems);
    }
}
