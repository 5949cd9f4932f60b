/*
 * Holds one cluster node's form input as strings and flags, with Lombok generating the accessors,
 * and works out display values from it. Two things are derived: whether the node uses the custom
 * synchronous mode, and a readable maximum transfer rate. The rate helpers split maxRate into its
 * digits and its unit letters and map the unit through BandWidthEnum. When the rate is blank or
 * malformed, a localized "no max rate" text is shown instead.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cbb.common.kes.enums.BandWidthEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SynchronousEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.ScmdDeployEnum;

import java.util.regex.Pattern;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class ClusterNodeFormData {

    /**
     * 数据id,唯一
     */
    private String id = "";

    /**
     * 节点名称
     */
    private String nodeName = "";

    /**
     * 部署用户名
     */
    private String deployUser = "";

    /**
     * 节点IP
     */
    private String nodeHost = "";

    /**
     * 部署用户密码
     */
    private String nodePassword = "";

    /**
     * 是否使用管理工具
     */
    private String nodeUseScmd = ScmdDeployEnum.UN_DEPLOY.getValue();

    /**
     * SSH端口号
     */
    private String sshPort = ClusterConstant.DEFAULT_SSH_PORT;

    /**
     * 虚拟ip绑定的网卡名称
     */
    private String netDevice = "";

    /**
     * 虚拟ip绑定的网卡地址
     */
    private String netDeviceIP = "";

    /**
     * 管理工具端口
     */
    private String scmddPort = "";

    /**
     * 是否使用主机名
     */
    private boolean useHostname = false;

    /**
     * 是否使用虚拟ip
     */
    private boolean isVIP = false;

    /**
     * 脚本路径
     */
    private String ipPath;

    /**
     * 脚本路径类型
     */
    private String ipType;

    /**
     * 数据同步模式
     */
    private String synchronous;

    /**
     * 同步类型
     */
    private String syncType;


    /**
     * 是否为已部署节点
     */
    private boolean isDeployedNode = false;

    /**
     * 是否为本地节点
     */
    private boolean isLocal = false;

    /**
     * 最大传输速率
     */
    private String maxRate;

    /**
     * 是否为自定义同步模式
     * @return
     */
    public boolean isCustomSynchronous(){
        // Calling equals on the enum value keeps this null-safe: a null synchronous gives false.
        return SynchronousEnum.CUSTOM.getValue().equals(synchronous);
    }

    /**
     *  是否存在最大传输速率
     * @return
     */
    public boolean isMaxRate(){
        // find() accepts a match anywhere in the string, so "512k" and "100M" pass, and so would
        // text around such a match. "0k", "512" (no unit) and "512G" fail. The pattern is compiled
        // again on every call.
        Pattern pattern = Pattern.compile("[1-9]\\d*[kM]");
        return StringUtils.isNotBlank(maxRate) && pattern.matcher(maxRate).find();
    }

    /**
     * 获取最大传输数值
     * @return
     */
    public String getMaxRateValue(){
        // Drops every non-digit, so "512k" becomes "512". A null maxRate throws here, so call this
        // only after isMaxRate() is true, as getHumanizedMaxRate does.
        return maxRate.replaceAll("[^0-9]", "");
    }

    /**
     * 获取最大传输数值单位
     * @return
     */
    public String getMaxRateUnit(){
        // Keeps everything except digits, so "512k" gives "k", which is the key passed to
        // BandWidthEnum.fromValue.
        return maxRate.replaceAll("[0-9]", "");
    }

    /**
     * 获取最大传输速率，带单位
     * @return
     */
    public String getHumanizedMaxRate(){
        if(isMaxRate()) {
            // For example, "512k" becomes "512" followed by the title that BandWidthEnum gives for
            // "k".
            return getMaxRateValue() + BandWidthEnum.fromValue(getMaxRateUnit()).getTitle();
        }
        // Reached when maxRate is null, blank, or does not match the rate pattern.
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.NO_MAX_RATE");
    }
}
