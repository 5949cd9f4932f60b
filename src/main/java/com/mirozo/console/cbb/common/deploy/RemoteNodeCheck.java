package com.mirozo.console.cbb.common.deploy;

import org.springframework.stereotype.Service;

/***
 * 部署节点前置检查
 */
@Service
public class RemoteNodeCheck extends AbstractRemoteCheck {
}
