/*
 * Wraps a SysHbaConf record for template rendering and exposes its fields as fixed-width strings,
 * so hba lines line up in columns. toFtlRecords converts a whole list. Method and options are
 * returned unpadded because they form the trailing columns.
 */
package com.mirozo.console.cbb.instance.managefile.model;

import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SysHbaConfFtl {
    private SysHbaConf sysHbaConf;

    public SysHbaConfFtl(SysHbaConf sysHbaConf) {
        this.sysHbaConf = sysHbaConf;
    }

    public static List<SysHbaConfFtl> toFtlRecords(List<SysHbaConf> records) {
        return records.stream().map(SysHbaConfFtl::new).collect(Collectors.toList());
    }

    /**
     * Right-pads to size, so "host" at size 8 becomes "host" plus four spaces. A value at or over
     * size gets two spaces appended so the columns stay apart. A null str throws at length().
     */
    private String pad(String str, int size) {
        if (str.length() >= size) {
            return str + "  ";
        }
        return StringUtils.rightPad(str, size, " ");
    }

    public String getTypePad() {
        return pad(sysHbaConf.getType(), 8);
    }

    public String getDatabasePad() {
        return pad(sysHbaConf.getDatabase(), 16);
    }

    public String getUserPad() {
        return pad(sysHbaConf.getUser(), 16);
    }

    public String getAddressPad() {
        // A blank or null address is replaced with "" so that pad never gets null.
        String addr = StringUtils.isNoneBlank(sysHbaConf.getAddress()) ? sysHbaConf.getAddress() : "";
        return pad(addr, 24);
    }

    public String getMethodPad() {
        return sysHbaConf.getMethod();
    }

    public String getOptionsPad() {
        return sysHbaConf.getOptions();
    }
}
