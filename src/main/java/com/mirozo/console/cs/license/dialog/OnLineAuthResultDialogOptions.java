/*
 * Wraps an online authorization response for display. The constructor derives the title, dialog
 * type and size from the response. The result dialog reads records, message parts, the change-MAC
 * flag and the token through the accessors.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.license.online.BBSAuthData;
import com.mirozo.console.cbb.license.online.BBSAuthDataRecord;
import com.mirozo.console.cbb.license.online.BBSResponseResult;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.SimpleDialogOptions;
import com.mirozo.swing.dialog.SimpleDialogType;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OnLineAuthResultDialogOptions extends SimpleDialogOptions  {

    private final BBSResponseResult<BBSAuthData> response;

    private final String newMacAddress;

    private final String bbsToken;


    public OnLineAuthResultDialogOptions(BBSResponseResult<BBSAuthData> response, String newMacAddress, String bbsToken) {
        this.response = response;
        this.newMacAddress = newMacAddress;
        this.bbsToken = bbsToken;
        String title = this.isSuccess() ? KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_SUCCESS") : KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.AUTH_FAILED");
        SimpleDialogType dialogType = this.isSuccess() ? SimpleDialogType.SUCCESS : SimpleDialogType.ERROR;

        super.buildTitle(title);
        // Without records only the message is shown, so 450 by 150 is used. With records, the
        // table gets 580 by 300.
        int width = this.getAuthList().isEmpty() ? 450 : 580;
        int height = this.getAuthList().isEmpty() ? 150 : 300;
        super.buildDimension(new Dimension(width, height));
        super.buildDialogType(dialogType);
        super.buildContentGap(10);
    }

    public boolean isSuccess() {
        return response.isSuccess();
    }

    public List<BBSAuthDataRecord> getAuthList() {
        // Null response data gives an empty list, so callers can test isEmpty without a null
        // check.
        return response.getData() != null ? response.getData().getRecords() : Collections.emptyList();
    }

    public String getMessage(){
        return response.getMsg();
    }

    public boolean isShowChangeMacBtn() {
        // The change-MAC button appears only when the response reports that authorizations are
        // exhausted.
        return response.isAuthExhaustedError();
    }

    /**
     * Splits on the literal $$ separator. "A$$B" gives [A, B], "A" gives [A], and a null or blank
     * message gives an empty list. String.split also drops trailing empty parts, so "A$$" gives
     * [A].
     */
    public List<String> splitMessage() {
        String message = getMessage();
        if (StringUtils.isNotBlank(message)) {
            return Arrays.asList(message.split("\\$\\$"));
        } else {
            return Collections.emptyList();
        }
    }

    public String getNewMacAddress() {
        return newMacAddress;
    }

    public String getBbsToken() {
        return bbsToken;
    }
}
