/*
 * Online authorisation answer: the license text to install and the existing authorisation
 * records; the record list starts empty rather than null.
 */
package com.mirozo.console.cbb.license.online;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * BBS 在线授权返回的数据
 */
@Data
public class BBSAuthData {
    private String license;
    private List<BBSAuthDataRecord> records = new ArrayList<>();
}
