/*
 * Runtime environment checks: Java version parsing, process id, operating-system detection and
 * whether a local TCP port is taken. The port check first tries a loopback connection and, on
 * Linux only, falls back to parsing netstat output run through LocalExec.
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.LocalExec;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Socket;

import org.apache.commons.lang3.StringUtils;

public class SystemUtils {
    /**
     * Compares the first two dot-separated numbers, ignoring any '-' suffix on the second. For
     * example, 1.8.0_292 gives 1 and 8, and 17.0.2 passes because 17 > 1. A string with no dot,
     * such as 17, is compared against requiredMinor alone, and a non-numeric part makes parseInt
     * throw NumberFormatException.
     */
    public static boolean isJavaVersionAtLeast(String javaVersionStr, int requiredMajor, int requiredMinor) {
        // 检查版本号中是否包含点
        if (!javaVersionStr.contains(".")) {
            // 版本号中没有点时，直接将其与 requiredMinor 比较
            return Integer.parseInt(javaVersionStr) >= requiredMinor;
        }

        // 分割 Java 版本号字符串
        String[] versionParts = javaVersionStr.split("\\.");
        if (versionParts.length < 2) {
            return false;
        }

        int actualMajor = Integer.parseInt(versionParts[0]);
        int actualMinor = Integer.parseInt(versionParts[1].split("-")[0]);

        // 比较版本号
        return actualMajor > requiredMajor || (actualMajor == requiredMajor && actualMinor >= requiredMinor);
    }

    public static String checkJDKVersion() {
        String javaVersion = System.getProperty("java.version");
        // Returns the running version when it is at least 1.8; otherwise it throws with a message
        // in two languages.
        if (!isJavaVersionAtLeast(javaVersion, 1, 8)) {
            throw new UnKnowException(
                    "程序支持最低jdk版本为1.8，请使用java 1.8 或更高的java版本。" +
                            "(The program requires java 1.8 or later,but currently running with " + javaVersion + ")");
        }
        return javaVersion;

    }

    public static String getPid() {
        // 获取 Java 虚拟机的名称和 ID
        String vmName = ManagementFactory.getRuntimeMXBean().getName();

        // 拆分虚拟机名称以获取 Java 进程的 ID
        String pid = vmName.split("@")[0];
        // The text before the first '@' of the runtime name; if there is no '@', the whole name is
        // returned.
        return pid;
    }

    public static boolean isUsedPort(int port) {
        boolean isUsed = false;
        try {
            // A successful connection to localhost means something is listening. A failed
            // connection sends Linux hosts to the netstat check and leaves the result false on
            // other systems.
            Socket socket = new Socket("localhost", port);
            // 如果能成功连接到端口，说明端口已被占用
            isUsed = true;
            socket.close();
        } catch (IOException ignored) {
            // 连接失败
            if (isLinuxSystem()) {
                // linux下再通过netstat检查端口是否处于监听状态
                isUsed= isUserPortOfLinux(port);
            }
        }
        return isUsed;
    }

    private static boolean isUserPortOfLinux(int port) {
        String cmd = String.format("netstat -tuln | grep ':%d\\s' | awk '/LISTEN/ {split($4, a, \":\"); print a[length(a)]}'",port);
        ExecResult result = new LocalExec().exec(cmd);
        if (result.isReturnOk() && StringUtils.isNotBlank(result.getContent())) {
            // awk 只输出最后一个冒号之后的端口号
            for(String line:result.getContent().split("\n")){
                // The exact match is still needed because grep can also match the foreign-address
                // column or a longer port in it.
                if(line.trim().equals(String.valueOf(port))){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWindowsSystem() {
        // Substring test on the lowercased os.name property; isLinuxSystem below works the same
        // way.
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    public static boolean isLinuxSystem() {
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }

    public static boolean isSupportUnixSocket() {
        // 仅在linux下支持unix socket连接
        return isLinuxSystem();
    }

}
