/*
 * Builds fixed sample inputs for the read/write cluster deploy, expand and convert models and for
 * the instance-creation model. Private factories each return a new parameter or node object filled
 * with literal values, and the public mock methods put them together. Each call therefore yields
 * independent objects that a caller may change without affecting later calls, and no state is kept
 * between calls. Deploy and convert share createDeployParams, and convert overrides several of its
 * fields afterwards.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cbb.rwcluster.manage.enums.RWClusterNodeTypeEnum;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.console.cbb.rwcluster.manage.model.ClusterNode;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterDeployParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterExpandParams;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterNode;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterConvertModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterExpandModel;

import java.io.File;

public class MockData {

	/**
     * 配置集群部署参数模型
     *
     * @return 集群部署参数模型
     */
    private static RWClusterDeployParams createDeployParams() {
        RWClusterDeployParams deployParams = new RWClusterDeployParams();

        // Root from which the data dir, control-file copy dir, server dir and ping path are all
        // built, so changing it moves them together; for example the data dir becomes deployDir
        // followed by "/Server/data".
        String deployDir = "/home/cluster/cluster/MyCluster";
        deployParams.setClusterName("MyCluster");
        deployParams.setDeployUser("cluster");
        deployParams.setScmdDeployDir("/home/cluster/cluster");
        deployParams.setTrustServer("192.168.45.1");
        deployParams.setScmddPort("8890");
        // The zip packages are given as local Windows-style paths, so these File objects point at
        // files on the machine running the console.
        deployParams.setDbZipFile(new File("D:\\12_高可用包\\V009R002\\db.zip"));
        deployParams.setScmdZipFile(new File("D:\\12_高可用包\\V009R001\\securecmdd.zip"));

        deployParams.setDataDir(String.format("%s/Server/data", deployDir));
        deployParams.setControlFileCopy(String.format("%s/Server/copy_file", deployDir));
        deployParams.setDbPort("54321");
        deployParams.setDeployPath(deployDir);
        // Must come after setDeployPath, because the server dir is derived from getDeployPath();
        // if the two lines were swapped it would be derived from whatever deploy path the object
        // held before.
        deployParams.setServerDir(KesClusterDir.getDefaultKesDir(deployParams.getDeployPath()));
        deployParams.setArPingPath(String.format("%s/Server/bin", deployDir));

        // Connection options are not set by hand but taken from the params object's own defaults,
        // called with false.
        deployParams.setConnOptions(deployParams.getDefaultConnOptions(false));
        deployParams.setUseHostname(false);
        return deployParams;
    }

    /**
     * 配置主节点
     *
     * @return 集群节点模型
     */
    private static ClusterNode createPrimaryNode() {
        // Declared as ClusterNode but created as RWClusterNode, so the read/write-cluster subtype
        // is what ends up in the node lists. Unlike the two standby factories, no node id is set
        // here.
        ClusterNode primaryNode = new RWClusterNode();
        primaryNode.setNodeHost("10.12.96.162");
        primaryNode.setNodeName("pnode");
        primaryNode.setNodeType(RWClusterNodeTypeEnum.primary.name());
        primaryNode.setSshPort("22");
        primaryNode.setNodeUser("demo");
        primaryNode.setNodePassword("<node-password>");
        // Only the primary factory sets an scmd port on the node; it matches the scmdd port placed
        // in createDeployParams.
        primaryNode.setScmdPort("8890");
        primaryNode.setDeployedScmdd(false);
        return primaryNode;
    }

    private static ClusterNode createStandbyNode() {
        ClusterNode standbyNode = new RWClusterNode();
        standbyNode.setNodeId("2");
        standbyNode.setNodeHost("192.168.45.209");
        standbyNode.setNodeName("snode");
        standbyNode.setNodeType(RWClusterNodeTypeEnum.standby.name());
        standbyNode.setSshPort("22");
        standbyNode.setNodeUser("cluster");
        standbyNode.setNodePassword("1");
        standbyNode.setDeployedScmdd(false);
        return standbyNode;
    }

    private static ClusterNode createStandbyNode2() {
        ClusterNode standbyNode = new RWClusterNode();
        standbyNode.setNodeId("3");
        // Shares its host with createStandbyNode and differs in id, name and type; it also sets a
        // network device and that device's IP, which the other factories leave unset.
        standbyNode.setNodeHost("192.168.45.209");
        standbyNode.setNodeName("snode209");
        //由于不能混合部署，备机需要改成主机
        standbyNode.setNodeType(RWClusterNodeTypeEnum.primary.name());
        standbyNode.setSshPort("22");
        standbyNode.setNodeUser("cluster");
        standbyNode.setNodePassword("1");
        standbyNode.setNetDevice("ens192");
        standbyNode.setNetDeviceIP("192.168.45.209");
        standbyNode.setDeployedScmdd(false);
        return standbyNode;
    }

    /**
     * Expansion params carry only the deploy user, scmd directory, zip packages and scmdd port; no
     * cluster name, data dir or database port is set here.
     */
    private static RWClusterExpandParams createExpandParams() {
        RWClusterExpandParams expandParams = new RWClusterExpandParams();

        String deployDir = "/home/cluster/KesCluster/MyCluster";

        expandParams.setDeployUser("cluster");
        expandParams.setScmdDeployDir("/home/cluster/cluster");

        expandParams.setDbZip(new File("D:\\test\\01部署读写分离集群\\zip包\\V009R002\\db.zip"));
        expandParams.setScmdZipFile(new File("D:\\test\\01部署读写分离集群\\zip包\\V009R002\\securecmdd.zip"));
        expandParams.setScmddPort("8890");

        return expandParams;
    }


    /**
     * Returns a deploy model whose node list holds exactly one entry, the primary node, together
     * with the shared deploy params.
     */
    public static RWClusterDeployModel mockDeployParams() {
        RWClusterDeployModel deployEntity = new RWClusterDeployModel();
        //集群参数配置
        RWClusterDeployParams deployParams = createDeployParams();

        //1:primand 2:standby 3:primand
        ClusterNode primaryNode = createPrimaryNode();
        createStandbyNode();
        createStandbyNode2();


        //集群属性赋值
        deployEntity.setDeployParams(deployParams);
        // Nodes are added through the list returned by getClusterNodes(), so this relies on the
        // model creating a mutable list of its own.
        deployEntity.getClusterNodes().add(primaryNode);

        return deployEntity;
    }

    /**
     * The cluster to expand is fixed through the constructor's clusterId; the two nodes are added
     * in order, id "2" and then id "3".
     */
    public static RWClusterExpandModel mockExpandParams(String clusterId) {
        RWClusterExpandModel expandEntity = new RWClusterExpandModel(clusterId);
        //集群扩容参数配置
        RWClusterExpandParams expandParams = createExpandParams();

        ClusterNode standbyNode = createStandbyNode();
        ClusterNode standbyNode2 = createStandbyNode2();


        //集群属性赋值
        expandEntity.setExpandParams(expandParams);
        expandEntity.getClusterNodes().add(standbyNode);
        expandEntity.getClusterNodes().add(standbyNode2);

        return expandEntity;
    }

    /**
     * Starts from the same deploy params as mockDeployParams and then overrides them. The
     * overrides must follow createDeployParams, because that method derives the data and server
     * dirs from the deploy path; setting them here replaces those derived values.
     */
    public static RWClusterConvertModel mockConvertParams() {
        RWClusterConvertModel deployEntity = new RWClusterConvertModel();
        //集群参数配置
        RWClusterDeployParams deployParams = createDeployParams();
        deployParams.setDataDir("/home/cluster/data");
        deployParams.setServerDir("/home/cluster/Server");
        deployParams.setDbPassword("12345");
        deployParams.setDbPort("64321");
        deployParams.setLocale("en_US.utf8");

        //1:primand 2:standby
        ClusterNode primaryNode = createPrimaryNode();
        ClusterNode standbyNode = createStandbyNode();


        //集群属性赋值
        deployEntity.setDeployParams(deployParams);
        // Node order is primary first, then standby, which gives two entries in the list.
        deployEntity.getClusterNodes().add(primaryNode);
        deployEntity.getClusterNodes().add(standbyNode);

        return deployEntity;
    }


	/**
	 * Builds an instance-creation model holding only instance params: name, port, password, data
	 * and log directories, and a database mode. No cluster data is involved.
	 */
	public static InstanceCreateModel mockInstanceCreateModel(){
		
		InstanceCreateModel createModel = new InstanceCreateModel();
		
		CreateInstanceParams instanceParams = new CreateInstanceParams();
		instanceParams.setInstanceName("kes_instance_5");
		instanceParams.setPort("54321");
		instanceParams.setPassword("123");
		instanceParams.setDataDir("D:\\Program Files\\Kingbase\\ES\\V9\\kes_instance_5");
		// The log directory sits inside the data directory and ends with a path separator.
		instanceParams.setLogDir("D:\\Program Files\\Kingbase\\ES\\V9\\kes_instance_5\\sys_log\\");
		// The database mode is stored as the enum's value, not as the enum itself.
		instanceParams.setDbmode(DbModeEnum.SQLSERVER.getValue());

		createModel.setInstanceParams(instanceParams);
		
		return createModel;
	}

}
