/*
 * One network device of a host, with its address and prefix length as listed by the ip command.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

/**
 * 网卡信息
 */
@Data
public class NetworkCardInfo {
    private String name;
    private String ip;
    private String mask;
}
