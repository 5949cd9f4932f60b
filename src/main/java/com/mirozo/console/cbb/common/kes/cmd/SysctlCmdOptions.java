/*
 * Lombok @Data bean holding the four values SysctlCmd maps to --kingbase-data, --log, -N and -L,
 * plus the inherited CmdOptions settings.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;
import lombok.Data;

@Data
public class SysctlCmdOptions extends CmdOptions {
    /**
     * 数据库存储路径。
     */
    private String kingbaseData;

    /**
     * 日志路径。
     */
    private String log;

    /**
     * 服务名称。
     */
    private String serviceName;

    /**
     * 指定许可证文件路径。
     */
    private String licenseFile;
}
