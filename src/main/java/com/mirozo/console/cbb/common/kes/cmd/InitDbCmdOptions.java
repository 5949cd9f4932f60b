/*
 * Holds the settings InitDbCmd turns into initdb parameters, plus exec settings inherited from
 * CmdOptions; Lombok supplies the accessors, so the boolean enableCI is read through isEnableCI.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper false, equals and hashCode compare only the fields declared here and ignore
 * inherited state.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class InitDbCmdOptions extends CmdOptions {
    // 数据目录
    private String kingbaseData;
    // 集群兼容模式
    private String dbMode;
    // 创建的数据页大小
    private String blockSize;
    // 登陆数据库的用户名
    private String username;
    // 创建名为 ssoname 的用户
    private String ssoname;
    // 创建名为 saoname 的用户
    private String saoname;
    // 指定要用于主机连接的认证方法
    private String auth;
    // 设置指定的主机认证方法
    private String authHost;
    // 本地连接的认证方法
    private String authLocal = "trust";
    // 用户登陆密码存放文件，里面存放的用户密码字符串不包含空格
    private String pwfile;
    // 是否启用大小写不敏感，默认不启用；ORACLE开启；MYSQL/SQLSERVER不开启
    private boolean enableCI = false;
    // 数据库编码
    private String encoding;
    // 本地组合
    private String locale;

}
