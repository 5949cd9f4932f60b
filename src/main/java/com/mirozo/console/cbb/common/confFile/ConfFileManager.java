/*
 * Contract for handling a configuration file of type T at a path on a host reached through the
 * given Exec: write a typed file, read its raw name/value items, or read it back as T. Each
 * operation returns its outcome wrapped in a ManagerResult or ManagerDataResult.
 */
package com.mirozo.console.cbb.common.confFile;

import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;

import java.util.List;

public interface ConfFileManager<T extends ConfFile> {

    /**
     * 写配置文件
     *
     * @param confPath 配置文件路径
     * @param conf     配置文件
     * @return ManagerResult
     */
    ManagerResult writeConfFile(String confPath, T conf, Exec exec);

    /**
     * 获取配置文件的配置项
     *
     * @param confPath 配置文件路径
     * @return ConfItem列表
     */
    ManagerDataResult<List<ConfItem>> readConfItems(String confPath, Exec exec);

    /**
     * 获取配置文件
     *
     * @param confPath 配置文件路径
     * @return 配置文件
     */
    ManagerDataResult<T> readConfFile(String confPath, Exec exec);
}
