package com.mirozo.console.cbb.sysrman.model;

import com.mirozo.console.cbb.common.deploy.model.DeployNode;
import lombok.Data;

// 部署备份节点实体
@Data
public class DeployRepoNode extends DeployNode{

}
