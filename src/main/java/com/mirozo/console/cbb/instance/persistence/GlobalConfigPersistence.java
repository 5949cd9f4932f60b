/*
 * Declares storage for the single global configuration record: one call writes it whole, one reads
 * it back as an Optional, and one pulls out just the bin directory.
 */
package com.mirozo.console.cbb.instance.persistence;

import com.mirozo.console.cbb.instance.persistence.model.GlobalConfig;

import java.util.Optional;

public interface GlobalConfigPersistence {
    /**
     * 保存 DBCA 配置
     *
     * @param globalConfig 全局配置
     * @see GlobalConfig 全局配置
     */
    void saveDBCAConfig(GlobalConfig globalConfig);

    /**
     * 获取 DBCA 配置
     *
     * @return 全局配置
     * @see GlobalConfig 全局配置
     */
    Optional<GlobalConfig> getDBCAConfig();

    /**
     * 获取 kes bin 目录
     *
     * @return kes bin 目录
     */
    String getKesBinDir();
}
