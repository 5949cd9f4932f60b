/*
 * Settings for changing an existing instance: the hba entries to write, the config items to set
 * and the extensions the instance should have afterwards. Callers fill the lists one item at a time.
 */
package com.mirozo.console.cbb.instance.model;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.instance.extension.model.Extension;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * @description:  修改实例参数
 */
@Data
public class UpdateInstanceParams extends InstanceParams {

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
