/*
 * Checks a host form field. When useHost is true, the value is first resolved to an IP, and an
 * unresolvable name fails at once. The resolved or raw value is then tested against the requested
 * IP family. Messages join the localized text and the original input with ":". An ipType other
 * than IPV4 or IPV6 skips the family checks, so any value passes.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.console.cbb.common.kes.enums.IPTypeEnum;
import com.mirozo.swing.form.KFormItemRule;

import java.net.UnknownHostException;

public class FormItemValidators {
    public static KFormItemRule.ValidatorResult validHost(boolean useHost, IPTypeEnum ipType, String value) {
        String host = value;
        if (useHost) {
            try {
                // Only the resolved address goes on to the family check; error messages still show
                // what the user typed.
                host = IPUtil.getIPByHost(value);
            } catch (UnknownHostException e) {
                return KFormItemRule.ValidatorResult.error(String.format("%s:%s",
                        KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_HOSTNAME"),
                        value));
            }
        }
        // With useHost false, the raw input itself must be an IPv4 literal for this check to pass.
        if (IPTypeEnum.IPV4.equals(ipType) && !IPUtil.isIpv4Addr(host)) {
            return KFormItemRule.ValidatorResult
                    .error(String.format("%s:%s", KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IPV4"), value));
        }
        if (IPTypeEnum.IPV6.equals(ipType) && !IPUtil.isIpv6Addr(host)) {
            return KFormItemRule.ValidatorResult
                    .error(String.format("%s:%s", KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.INVALID_IPV6"), value));
        }

        return KFormItemRule.ValidatorResult.success();
    }
}
