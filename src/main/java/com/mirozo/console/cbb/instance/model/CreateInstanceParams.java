/*
 * Carries the settings for creating an instance: the super user and system admin accounts, the
 * encoding, the locale, case-insensitivity and the block size. It also holds lists of hba entries,
 * config items and extensions, which callers fill one item at a time. Encoding, enableCi and
 * blockSize start with defaults and keep them unless a setter overrides them.
 */
package com.mirozo.console.cbb.instance.model;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.instance.extension.model.Extension;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * @description:  创建实例参数
 */
@Data
public class CreateInstanceParams extends InstanceParams {
    /**
     * 超级用户名
     */
    private String ssoname;
    /**
     * 超级用户密码
     */
    private String ssoPassword;

    /**
     * 系统管理帐号
     */
    private String saoname;
    /**
     * 系统管理帐号密码
     */
    private String saoPassword;
    /**
     * 字符集
     */
    private String encoding = DefaultValue.DEFAULT_DB_ENCODE;
    /**
     * 排序规则
     */
    private String locale;
    /**
     * 支持大小写
     */
    private Boolean enableCi = true;

    /**
     * 数据块(页)大小
     */
    private String blockSize = DefaultValue.DEFAULT_BLOCK_SIZE;

    private final List<SysHbaConf> sysHbaConfList = new ArrayList<>();

    private final List<ConfItem> kingbaseConfItems = new ArrayList<>();

    private final List<Extension> extensions = new ArrayList<>();

    public void addExtension(Extension extension) {
        extensions.add(extension);
    }

    public void addSysHbaConfItem(SysHbaConf sysHbaConf) {
        sysHbaConfList.add(sysHbaConf);
    }

    public void addKingbaseConfItem(ConfItem confItem) {
        kingbaseConfItems.add(confItem);
    }
}
