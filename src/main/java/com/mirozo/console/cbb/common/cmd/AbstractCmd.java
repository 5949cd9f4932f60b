package com.mirozo.console.cbb.common.cmd;

import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 命令行基类
 */
public abstract class AbstractCmd {

    protected Exec exec;

    public AbstractCmd() {

    }

    public AbstractCmd(Exec exec) {
        this.exec = exec;
    }

    protected Exec getExec(CmdOptions options) {
        return options.getExec() != null ? options.getExec() : exec;
    }

    /**
     * 追加命令参数键值对，值为null或空字符串时忽略
     * @param execParams 所要参数列表
     * @param key        参数的key
     * @param value      参数的value
     */
    protected void addExecParam(List<ExecParam> execParams, String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            execParams.add(new ExecParam(key, value));
        }
    }

    /**
     * 追加命令参数键值对给参数值加上双引号，值为null或空字符串时忽略，带空格时需要加上双引号
     * @param execParams 所要参数列表
     * @param key        参数的key
     * @param value      参数的value
     */
    protected void addQuoteExecParam(List<ExecParam> execParams, String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            execParams.add(new ExecParam(key, String.format("\"%s\"", value)));
        }
    }


    /**
     * 追加命令参数key，值为true时添加
     * @param execParams 所要参数列表
     * @param isAdd      是否添加
     * @param key        参数的key
     */
    protected void addExecParamKey(List<ExecParam> execParams, boolean isAdd, String key) {
        if (isAdd) {
            execParams.add(new ExecParam(key));
        }
    }

    /**
     * 追加命令参数的值，值为null或空字符串时忽略
     * @param execParams 所要参数列表
     * @param value      参数的value
     */
    protected void addExecParamValue(List<ExecParam> execParams, String value) {
        if (StringUtils.isNotBlank(value)) {
            execParams.add(new ExecParam(value));
        }
    }

}
