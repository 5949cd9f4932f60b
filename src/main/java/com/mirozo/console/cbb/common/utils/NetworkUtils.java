/*
 * Network helpers for the local machine: its addresses and MAC addresses, whether a host is this
 * machine, host-name resolution, whether an HTTP URL answers, and opening a URL in the browser.
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;

import java.awt.Desktop;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers questions about this machine's network and reachability through java.net and
 * java.awt.Desktop. getIPAddress, getAllIpv4Addresses and getLocalIP all draw from
 * getUpInterfaceAddresses, which lists addresses of enabled non-loopback interfaces. MAC lookup
 * walks the interfaces separately with different filters. Failures are mostly turned into false,
 * an empty string or a partial list instead of being thrown. The one exception is getIPByHost,
 * which lets UnknownHostException through.
 */
public class NetworkUtils {

    private static final String LOOPBACK_IP = "127.0.0.1";

    /**
     * Used as both the connect and the read timeout in milliseconds, so a slow server can take up
     * to about ten seconds before false comes back.
     */
    private static final int HTTP_TIMEOUT = 5000;

    /**
     * 是否本机地址：通配地址或本机网卡上的地址
     */
    public static boolean isLocalIP(String host) {
        try {
            // Resolves a name or parses a literal. An unknown host throws UnknownHostException,
            // which is an IOException and so gives false.
            InetAddress address = InetAddress.getByName(host);
            return address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取本机 IPv4 地址，没有可用网卡地址时返回 127.0.0.1
     */
    public static String getLocalIP() {
        String ip = getIPAddress(IPTypeEnum.IPV4);
        // getIPAddress gives an empty string when no enabled non-loopback interface has an IPv4
        // address, and that case falls back to loopback.
        return ip.isEmpty() ? LOOPBACK_IP : ip;
    }

    /**
     * 获取本机第一个指定类型的非回环地址，没有时返回空字符串
     */
    public static String getIPAddress(IPTypeEnum ipType) {
        // The first matching address wins, in the order the OS lists interfaces, so on a
        // multi-homed host the result depends on that order.
        for (InetAddress address : getUpInterfaceAddresses()) {
            // Any type other than IPV6, including null, selects IPv4.
            if (IPTypeEnum.IPV6.equals(ipType)) {
                if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                    String ip = address.getHostAddress();
                    int scopeIndex = ip.indexOf('%');
                    // Drops the scope suffix, so "2001:db8::1%eth0" becomes "2001:db8::1".
                    return scopeIndex >= 0 ? ip.substring(0, scopeIndex) : ip;
                }
            } else if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return "";
    }

    public static String getIPByHost(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }

    public static List<String> getAllIpv4Addresses() {
        List<String> ips = new ArrayList<>();
        for (InetAddress address : getUpInterfaceAddresses()) {
            if (address instanceof Inet4Address) {
                ips.add(address.getHostAddress());
            }
        }
        return ips;
    }

    /**
     * 获取物理网卡的 MAC 地址，格式为 XX:XX:XX:XX:XX:XX
     */
    public static List<String> getPhysicalMacAddresses() {
        List<String> macs = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interface state is not checked here, so a physical card that is down still
                // reports its MAC.
                if (networkInterface.isLoopback() || networkInterface.isVirtual() || networkInterface.isPointToPoint()) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder macStr = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // %02X prints a negative byte as unsigned, so the bytes 0, 26, -1 give
                    // "00:1A:FF".
                    macStr.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
                }
                // Several interfaces can share one hardware address, and this check keeps each MAC
                // once in discovery order.
                if (!macs.contains(macStr.toString())) {
                    macs.add(macStr.toString());
                }
            }
        } catch (SocketException e) {
            // If enumeration fails, the MACs collected up to that point are still returned.
            e.printStackTrace();
        }
        return macs;
    }

    /**
     * 地址能否访问：能建立连接并收到 HTTP 响应即可
     */
    public static boolean isHttpUrlAccessible(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            // Any HTTP status counts, so even 404 or 500 gives true. -1, returned when the reply
            // is not valid HTTP, gives false.
            return connection.getResponseCode() > 0;
        } catch (IOException | ClassCastException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 使用系统默认浏览器打开地址，不支持或失败时返回 false
     */
    public static boolean openBrowser(String url) {
        try {
            // Headless or desktop-less environments fail this check and return false without
            // trying.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 已启用的非回环网卡上的全部地址
     */
    private static List<InetAddress> getUpInterfaceAddresses() {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                addresses.addAll(Collections.list(networkInterface.getInetAddresses()));
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return addresses;
    }
}
