/*
 * Parses command-line arguments into one shared static AppArgs that later code reads for the
 * language, banner, dev, CLI, installer, multi-process and bcprov switches. Each call to
 * buildFromMainArgs replaces that shared instance, and the static isDev and isBcprov return false
 * until it has run. Some getters combine flags, so installer mode hides the banner and always
 * permits multiple processes.
 */
package com.mirozo.console.cbb.common;

import java.util.Locale;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class AppArgs {
    private final String LOCAL_ZH = "zh";
    private final String LOCAL_EN = "en";

    private String local;
    private boolean isShowBanner = true;
    private boolean isDev = false;
    private boolean isCli = false;
    private boolean allowMultipleProcess = false;
    private boolean isInstaller = false;
    private boolean isBcprov = false;
    private static final String LOCAL_KEY = "--local";
    private static final String INSTALLER_KEY = "--installer";
    private static final String CLI_KEY = "--cli";
    private static final String HIDE_BANNER_KEY = "--hide-banner";
    private static final String DEV_MODE_KEY = "--dev";
    private static final String ALLOW_MULTIPLE_PROCESS_KEY = "--allow-multiple-process";
    private static final String BCPROV_KEY = "--bcprov";
    private static AppArgs appArgs = null;
    private AppArgs(){

    }
    /**
     * Falls back first to the JVM default language and then to zh, and caches the result in the
     * field. Anything other than exactly "zh" maps to "en", so "fr" and "zh_CN" both yield "en".
     */
    public String getLocal(){
        if(StringUtils.isBlank(local)){
            local = Locale.getDefault().getLanguage();
        }
        if (StringUtils.isBlank(local)){
            local = LOCAL_ZH;
        }
        // 中文或 英文
        return local.equals(LOCAL_ZH)? LOCAL_ZH: LOCAL_EN;
    }

    /**
     * Returns the text after "=" only when the argument contains the key followed by "=" and
     * splits into exactly two parts. For example, "--local=en" gives "en", while "--local=a=b" and
     * "--local=" both give an empty string.
     */
    private static String getArgValue(String arg, String key){
        if (arg.contains(String.format("%s=", key))){
            String[] items = arg.split("=");
            if (items.length==2){
                return items[1];
            }
        }
        return "";
    }
    public static AppArgs buildFromMainArgs(String[] args) {
        // 从参数中处理语言 zh/en
        appArgs = new AppArgs();
        for (String arg: args) {
            // 判断是否是 local=的参数，只有带值时才覆盖
            String localValue = getArgValue(arg, LOCAL_KEY);
            if (!localValue.isEmpty()) {
                appArgs.setLocal(localValue);
            }
            String installerValue = getArgValue(arg, INSTALLER_KEY);
            if (!installerValue.isEmpty()) {
                appArgs.setInstaller(true);
            }

            // A flag key must match the whole argument exactly, so a form that carries a value is
            // not treated as the flag (only the installer's value form, handled above, is).
            if(arg.equals(DEV_MODE_KEY)){
                appArgs.setDev(true);
            }
            if (arg.equals(ALLOW_MULTIPLE_PROCESS_KEY)){
                appArgs.setAllowMultipleProcess(true);
            }
            if(arg.equals(CLI_KEY)){
                appArgs.setCli(true);
            }
            if (arg.equals(HIDE_BANNER_KEY)){
                appArgs.setShowBanner(false);
            }
            if (arg.equals(INSTALLER_KEY)){
                appArgs.setInstaller(true);
            }
            if (arg.equals(BCPROV_KEY)){
                appArgs.setBcprov(true);
            }
        }
        return appArgs;
    }

    public boolean isShowBanner() {
        return isShowBanner && !isInstaller;
    }

    public boolean isAllowMultipleProcess() {
        return allowMultipleProcess || isInstaller;
    }

    public static boolean isDev(){
        return appArgs != null && appArgs.isDev;
    }

    public static boolean isBcprov() {
        return appArgs != null && appArgs.isBcprov;
    }
}
