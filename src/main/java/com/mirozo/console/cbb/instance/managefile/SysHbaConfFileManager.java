package com.mirozo.console.cbb.instance.managefile;

import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @description: 客户端认证文件操作
 */
public interface SysHbaConfFileManager {

    /**
     * 获取所有客户端认证配置
     *
     * @param sys_hba_confFile 客户端认证配置文件 (sys_hba.conf)
     * @return List<SysHbaConf> 客户端认证配置
     */
    List<SysHbaConf> read(File sys_hba_confFile) throws IOException;

    /**
     * 获取所有客户端认证配置
     *
     * @param version 数据库版本
     * @return List<SysHbaConf> 客户端认证配置
     */
    List<SysHbaConf> getInitSysHbaConfList(String version);

    /**
     * 获取所有客户端认证配置
     *
     * @param version 数据库版本
     * @return List<SysHbaConf> 客户端认证配置
     */
    List<SysHbaConf> getSysHbaConfList(String version);

    /**
     * 将配置追加到 sys_hba.conf 中
     *
     * @param sysHbaConfList   客户端认证配置
     * @param sys_hba_confFile 客户端认证配置文件
     */
    void write(List<SysHbaConf> sysHbaConfList, File sys_hba_confFile) throws IOException;
}
