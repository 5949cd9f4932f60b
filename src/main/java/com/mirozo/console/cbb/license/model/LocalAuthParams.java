package com.mirozo.console.cbb.license.model;

import lombok.Data;

import java.io.File;

/**
 * <p>
 * KES本地认证参数
 * </p>
 */
@Data
public class LocalAuthParams {
    /** 授权文件 */
    private File licenseFile;
    /** kes数据路径 */
    private String dataDir;
}
