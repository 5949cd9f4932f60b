/*
 * Finds the KingbaseES server bin directory by trying three sources in a fixed order: a
 * kes.bin_dir entry in application.properties resolved against the code location, the
 * KINGBASE_BIN_DIR environment variable, and the global config file. A candidate is accepted only
 * if it holds both initdb and sys_ctl. The accepted path is then turned into its real path ending
 * in a separator. Nothing is cached, so every call to getServerBinDir or getInstallDir repeats the
 * whole search.
 */
package com.mirozo.console.cbb.instance.utils;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.instance.exception.model.NotFoundKesBinDirException;
import com.mirozo.console.cbb.instance.persistence.impl.GlobalConfigPersistenceJsonFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取实例bin_Dir的方法，当前支持以下3种方式：
 * <p>
 * 1. 从配置文件（application.properties）中获取
 * 2. 从环境变量（KINGBASE_BIN_DIR）中获取
 * 3. 从全局配置文件中获取
 * <p>
 * 上述获取方式，依次进行尝试，如果前一种方式获取的路径不合法，会继续尝试读取后一种方式的值
 */
public class KesDirUtils
{
    private static final Logger logger = LoggerFactory.getLogger(KesDirUtils.class);

    /**
     * 检查 KingbaseES 的 server bin目录是否合法
     * 即 initdb、sys_ctl 命令是否存在
     *
     * @param binDir bin目录
     * @return true存在，false不存在
     */
    public static boolean isValidKesBinDir(String binDir)
    {
        // Blank or null input returns false without touching the file system.
        if (StringUtils.isNotBlank(binDir))
        {
            String[] sampleNames = new String[]{"initdb", "sys_ctl"};
            // Both names must be present; having only one of them is not enough.
            return FileUtils.containAllSubFileNames(binDir, sampleNames);
        }
        return false;
    }

    /**
     * 将可能包含符号链接的路径，转成真正物理路径，失败时返回原路径
     */
    private static String resolveSymlink(String path)
    {
        try
        {
            // toRealPath follows symlinks and fails if the path does not exist.
            Path real = Paths.get(path).toRealPath();
            // The real path carries no trailing separator, so one is added to match what the
            // readers return.
            return real + File.separator;
        }
        catch (Exception e)
        {
            logger.error("toRealPath failed, trying getCanonicalPath: {}", e.getMessage());
            // On failure the input is returned unchanged, and input from the readers already ends
            // in a separator.
            return path;
        }
    }
    /**
     * 从配置文件中获取路径信息
     *
     * @return bin路径
     * @throws IOException IO异常
     */
    private static String readBinDirByProperties() throws IOException
    {
        Properties properties = new Properties();
        try (InputStream inputStream = KesDirUtils.class.getClassLoader().getResourceAsStream("application.properties"))
        {
            properties.load(inputStream);
        }
        URL location = KesDirUtils.class.getProtectionDomain().getCodeSource().getLocation();
        // When the code runs from a jar, the location is the jar file itself, so its parent
        // directory becomes the base.
        File baseDir;
        try
        {
            baseDir = new File(location.toURI());
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            baseDir = new File(location.getPath());
        }
        if (!baseDir.isDirectory())
        {
            baseDir = baseDir.getParentFile();
        }
        // File(parent, child) joins the property value under baseDir; e.g. a jar in /opt/console
        // with kes.bin_dir=../bin gives /opt/console/../bin, which is canonicalized to /opt/bin/.
        String binDirValue = properties.getProperty("kes.bin_dir");
        if (binDirValue == null)
        {
            return null;
        }
        File relativePath = new File(baseDir, binDirValue);
        return relativePath.getCanonicalPath() + File.separator;
    }

    /**
     * 从环境变量中获取路径信息
     *
     * @return bin路径
     */
    private static String readBinDirByEnv()
    {
        return System.getenv("KINGBASE_BIN_DIR") + File.separator;
    }

    /**
     * 从全局配置文件中获取路径信息
     *
     * @return bin路径
     */
    private static String readBinDirByGlobalConfig()
    {
        return new GlobalConfigPersistenceJsonFile().getKesBinDir() + File.separator;
    }

    /**
     * 获取KingbaseES安装根目录
     *
     * @return KingbaseES安装根目录
     */
    public static String getInstallDir()
    {
        // Resolves the bin dir afresh on each call and lets KesDir derive the install root from
        // it.
        return KesDir.buildByBinDir(getServerBinDir()).getInstallDir();
    }

    /**
     * 获取实例bin_Dir的方法，当前支持以下3种方式：
     * <p>
     * 1. 从配置文件（application.properties）中获取
     * 2. 从环境变量（KINGBASE_BIN_DIR）中获取
     * 3. 从全局配置文件中获取
     * <p>
     * 上述获取方式，依次进行尝试，如果前一种方式获取的路径不合法，会继续尝试读取后一种方式的值
     *
     * @return 实例bin_Dir
     */
    public static String getServerBinDir()
    {
        try
        {
            // An IOException can only come from this properties step, so it ends the search before
            // the env and global config sources are tried.
            String binDir = readBinDirByProperties();
            if (isValidKesBinDir(binDir))
            {
                binDir = resolveSymlink(binDir);
                logger.debug("ReadBinDirByProperties：" + binDir);
                return binDir;
            }
            binDir = readBinDirByEnv();
            if (isValidKesBinDir(binDir))
            {
                binDir = resolveSymlink(binDir);
                logger.debug("ReadBinDirByEnv：" + binDir);
                return binDir;
            }
            binDir = readBinDirByGlobalConfig();
            if (isValidKesBinDir(binDir))
            {
                binDir = resolveSymlink(binDir);
                logger.debug("ReadBinDirByGlobalConfig：" + binDir);
                return binDir;
            }
            else
            {
                // Reached only when all three candidates fail the initdb/sys_ctl check.
                throw new NotFoundKesBinDirException("无法获取到KingbaseES的Server bin路径");
            }
        }
        catch (IOException e)
        {
            // The IOException is rewrapped as UnKnowException, which must be unchecked because
            // this method declares no throws clause.
            throw new UnKnowException(e);
        }
    }

    /**
     * 主方法
     *
     * @param args 参数列表
     */
    public static void main(String[] args)
    {
        // Diagnostic entry point: args[0] is the path to test, and it prints the validity check
        // and then the resolved path.
        String path = args[0];
        boolean r = isValidKesBinDir(path);
        System.out.println(r);
        String realPath = resolveSymlink(path);
        System.out.println(realPath);
    }
}
