package com.mirozo.console.cbb.instance.managefile;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

/**
 * @description: 参数文件 相关操作
 */
public interface ConfFileManager {

    /**
     * 获取所有参数项
     *
     * @param confFile        数据库实例参数配置文件
     * @param instanceVersion 数据库实例版本
     * @return List
     */
    List<ConfItem> getAllConfItems(File confFile, String instanceVersion);

    /**
     * 获取所有参数项
     *
     * @param confFile        数据库实例参数配置文件
     * @param instanceVersion 数据库实例版本
     * @return List
     */
    List<ConfItem> getAllConfItems(File confFile, String instanceVersion, List<String> featurePids);

    /**
     * 获取所有被启用的参数项
     *
     * @param instanceVersion 数据库实例版本
     * @param confFile        数据库实例参数配置文件
     * @return List
     */
    List<ConfItem> getEnableConfItems(String instanceVersion, File confFile);

    /**
     * 查找参数项
     *
     * @param pid      参数项名
     * @param confFile 数据库实例参数配置文件
     * @return Optional<ConfItem>
     */
    Optional<ConfItem> findConfItem(String pid, File confFile) throws IOException;

    /**
     * 查找参数项
     *
     * @param pids     参数项名
     * @param confFile 数据库实例参数配置文件
     * @return List
     */
    List<ConfItem> findConfItems(List<String> pids, File confFile) throws IOException;

    /**
     * 获取 预加载扩展项
     *
     * @param confFile 数据库实例参数配置文件
     * @return List
     */
    List<String> getPreloadLibrariesItems(File confFile) throws IOException;

    /**
     * 判断是否为预加载扩展项
     *
     * @param confFile 数据库实例参数配置文件
     * @param pid      项名
     * @return boolean
     */
    boolean isPreloadLibrariesItem(File confFile, String pid) throws IOException;

    /**
     * 追加 预加载扩展项
     *
     * @param confFile     数据库实例参数配置文件
     * @param libraryNames 扩展名
     */
    void addPreloadLibrariesItem(File confFile, List<String> libraryNames) throws IOException;

    /**
     * 删除 预加载扩展项
     *
     * @param confFile     数据库实例参数配置文件
     * @param libraryNames 扩展名
     */
    void removePreloadLibrariesItem(File confFile, List<String> libraryNames) throws IOException;

    /**
     * 更新参数项
     *
     * @param confFile 数据库实例参数配置文件
     * @param newItems 新参数配置
     */
    void updateConfItems(File confFile, List<ConfItem> newItems) throws IOException;

    /**
     * 先注释后插入参数项
     *
     * @param confFile         数据库实例参数配置文件
     * @param commentOutItems  注释参数配置
     * @param appendAfterItems 最后追加的参数配置
     */
    void updateConfItems(File confFile, List<ConfItem> commentOutItems, List<ConfItem> appendAfterItems) throws IOException;

    /**
     * 获取日志目录
     *
     * @param confFile 数据库实例参数配置文件
     * @param instanceVersion 实例版本
     * @return String
     * @throws IOException IO异常
     */
    String getLogDirectory(File confFile, String instanceVersion) throws IOException;
}
