/*
 * The two parsers the licence page rests on: the output variants of the server binary's licence
 * check, and the licence file layout (a file written here in that layout, not a real licence).
 */
package com.mirozo.console.cbb.license;

import com.mirozo.console.cbb.common.kes.cmd.KingbaseCmdParser;
import com.mirozo.console.cbb.common.kes.model.CheckLicenseResult;
import com.mirozo.console.cbb.common.kes.model.LicenseFileInfo;
import com.mirozo.console.cbb.common.kes.model.LicenseFileInfoItem;
import com.mirozo.console.cbb.common.kes.model.LicenseFileInfoParse;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Feeds fixed text to parseCheckLicense and LicenseFileInfoParse.parse and checks the fields each
 * one extracts. The check-output cases are a success with an expiry date, a never-expiring success
 * followed by a warning block, a failure, and unrecognised text. The file cases are a full block
 * with a checksum and item lines, and a block whose markers lack dashes and which has no checksum.
 */
class LicenseParsersTest {

    @Test
    void checkLicenseOutputVariants() {
        // The expiry comes back without the closing period of the output line.
        CheckLicenseResult dated = KingbaseCmdParser.parseCheckLicense("Checking license file: f\nCheck successfully. expires on 2030-01-02.");
        assertTrue(dated.isValid());
        assertFalse(dated.isNeverExpire());
        assertEquals("2030-01-02", dated.getExpire());

        CheckLicenseResult never = KingbaseCmdParser.parseCheckLicense("Check successfully. license will never expires.\n"
                + "Warning:\n    A\n    B\nThese controls are disabled.\nAsk the provider.");
        assertTrue(never.isNeverExpire());
        assertEquals(Arrays.asList("A", "B"), never.getDisabledItems());
        assertEquals("These controls are disabled.Ask the provider.", never.getMessage());

        CheckLicenseResult failed = KingbaseCmdParser.parseCheckLicense("Checking license file: f\nCheck failed. License file expired.");
        assertFalse(failed.isValid());
        // The message is the text after "Check failed. ".
        assertEquals("License file expired.", failed.getMessage());

        CheckLicenseResult unknown = KingbaseCmdParser.parseCheckLicense("something else");
        assertFalse(unknown.isValid());
        // Text matching no known form is invalid and gets a fixed fallback message.
        assertEquals("未知错误", unknown.getMessage());
    }

    @Test
    void licenceFileLayout() {
        // A \r\n after BEGIN, a blank line and a padded checksum are all accepted: key lines are
        // joined with one space, and the checksum is trimmed.
        LicenseFileInfo info = LicenseFileInfoParse.parse("-----BEGIN LICENSE.4.1 PRIVATE KEY-----\r\n"
                + "QUFB\nQkJC\nMD5SUM\n  0011aa  \n-----END LICENSE.4.1 PRIVATE KEY-----\n\n"
                + "Kind ------ yes\nItem --- on --- 1-2\nno dash here\n");
        assertEquals("4.1", info.getVersion());
        assertEquals("QUFB QkJC", info.getPrivateKey());
        assertEquals("0011aa", info.getMd5Sum());
        // "no dash here" has no dash separator and yields no item; a longer run of dashes still
        // splits key from status and leaves the value empty.
        assertEquals(2, info.getItems().size());
        LicenseFileInfoItem twoPart = info.getItems().get(0);
        assertEquals(Arrays.asList("Kind", "yes", ""), Arrays.asList(twoPart.getKey(), twoPart.getStatus(), twoPart.getValue()));
        LicenseFileInfoItem threePart = info.getItems().get(1);
        assertEquals(Arrays.asList("Item", "on", "1-2"), Arrays.asList(threePart.getKey(), threePart.getStatus(), threePart.getValue()));

        LicenseFileInfo endOnly = LicenseFileInfoParse.parse("BEGIN LICENSE.3.0 PRIVATE KEY\nK1\nK2\nEND LICENSE.3.0 PRIVATE KEY\nA --- b --- c");
        assertEquals("K1 K2", endOnly.getPrivateKey());
        // With no MD5SUM line the checksum is null, not an empty string.
        assertNull(endOnly.getMd5Sum());
        assertEquals("c", endOnly.getItems().get(0).getValue());
    }
}
