/*
 * Holds one node's repmgr node config, repmgr engine config, es config and physical-backup config,
 * plus the multi-cluster node list; each config starts as an empty object. updateConfSet rewrites
 * the node-specific entries of the node config and the engine config for a node added by
 * expansion. Both configs get the same rebuilt connection string. In custom synchronous mode, the
 * new node's sync type also picks which comma-separated node-name list in the engine config gets
 * its name appended.
 */
package com.mirozo.console.cbb.rwcluster.manage.model.rwcluster;

import com.mirozo.console.cbb.common.kes.conf.AllNodesToolsConf;
import com.mirozo.console.cbb.common.kes.conf.EsRepConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConf;
import com.mirozo.console.cbb.common.kes.conf.RepmgrConfigConf;
import com.mirozo.console.cbb.common.kes.model.RepmgrClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.enums.SyncTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.enums.SynchronousEnum;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.utils.ConnStrUtils;

import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class RWClusterRepmgrInfo {

    /**
     * repmgr节点配置
     */
    private RepmgrConfigConf repmgrConfigConf = new RepmgrConfigConf();

    /**
     * repmgr引擎配置
     */
    private RepmgrConf repmgrConf  = new RepmgrConf();

    /**
     * es配置
     */
    private EsRepConf esRepConf  = new EsRepConf();

    /**
     * 物理备份配置
     */
    private AllNodesToolsConf allNodesToolsConf = new AllNodesToolsConf();

    /**
     * 多集群配置
     */
    private List<RepmgrClusterNode> repmgrClusterNodes;

    /**
     * 更新节点信息
     * */
    public void updateConfSet(ClusterNode expandNode){
        // repmgrConfigConf
        repmgrConfigConf.setNodeId(expandNode.getNodeId());
        repmgrConfigConf.setNodeName(expandNode.getRepmgrNodeName());
        // Built once from the current conninfo with the new host and reused for repmgrConf below,
        // so both configs hold the same connection string.
        String conninfo = ConnStrUtils.replaceHost(repmgrConfigConf.getConninfo(), expandNode.getNodeHost());
        repmgrConfigConf.setConninfo(conninfo);
        repmgrConfigConf.setDev(expandNode.getNetDevice());
        repmgrConfigConf.setNetDeviceIP(expandNode.getNetDeviceIP());
        // Appends the new host after a space, so "hostA hostB" becomes "hostA hostB hostC";
        // calling this twice for one node adds the host twice.
        repmgrConfigConf.setAllIp(String.format("%s %s", repmgrConfigConf.getAllIp(), expandNode.getNodeHost()));
        // Checked once and used for both configs, so the sync type is copied and a node list is
        // extended only in custom mode.
        boolean isCustomSynchronous = SynchronousEnum.isCustom(repmgrConfigConf.getSynchronous());
        if (isCustomSynchronous) {
            repmgrConfigConf.setSyncType(expandNode.getSyncType());
        }

        // repmgrConf
        repmgrConf.setNodeId(expandNode.getNodeId());
        repmgrConf.setNodeName(expandNode.getRepmgrNodeName());
        repmgrConf.setConninfo(conninfo);
        repmgrConf.setNetDevice(expandNode.getNetDevice());
        repmgrConf.setNetDeviceIP(expandNode.getNetDeviceIP());
        if (isCustomSynchronous) {
            // Only SYNC, POTENTIAL and ASYNC grow a list; any other value leaves all three lists
            // unchanged.
            switch (SyncTypeEnum.fromValue(expandNode.getSyncType())) {
                case SYNC:
                    String syncNodes = repmgrConf.getSyncNodes();
                    repmgrConf.setSyncNodes(splicingNodeNames(syncNodes,expandNode.getRepmgrNodeName()));
                    break;
                case POTENTIAL:
                    String potentialNodes = repmgrConf.getPotentialNodes();
                    repmgrConf.setPotentialNodes(splicingNodeNames(potentialNodes,expandNode.getRepmgrNodeName()));
                    break;
                case ASYNC:
                    String asyncNodes = repmgrConf.getAsyncNodes();
                    repmgrConf.setAsyncNodes(splicingNodeNames(asyncNodes,expandNode.getRepmgrNodeName()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 拼接新节点
     * */
    private  String splicingNodeNames(String oldValue, String newValue) {
        // A null or blank old list yields just the new name; otherwise "n1,n2" plus "n3" gives
        // "n1,n2,n3", with no duplicate check.
        return StringUtils.isNotBlank(oldValue) ? String.format("%s,%s", oldValue, newValue) : newValue;
    }
}
