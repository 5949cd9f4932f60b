/*
 * Outcome of a license check: validity, expiry and the checked content. The success and error
 * factories fix isValid and fill the other fields to match it.
 */
package com.mirozo.console.cbb.common.kes.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CheckLicenseResult {
    public CheckLicenseResult(boolean isValid, boolean neverExpire, String expire, String originContent, String message) {
        this.isValid =isValid;
        this.neverExpire = neverExpire;
        this.expire = expire;
        this.originContent = originContent;
        this.message = message;
    }

    public static CheckLicenseResult success(String originContent, boolean neverExpire, String expire){
        return new CheckLicenseResult(true, neverExpire, expire, originContent, "");
    }

    /**
     * An error always carries neverExpire false and an empty expire, so the expiry fields say
     * nothing when isValid is false.
     */
    public static CheckLicenseResult error(String originContent, String message){
        return new CheckLicenseResult(false, false, "", originContent, message);
    }
    private boolean isValid;
    private boolean neverExpire;
    /**
     * Neither the constructor nor the factories set this list, so it starts empty.
     */
    private List<String> disabledItems = new ArrayList<>();
    private String expire;
    private String originContent;
    private String message;
}
