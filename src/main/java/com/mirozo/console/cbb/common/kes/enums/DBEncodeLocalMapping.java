/*
 * Maps each database encoding to the locales allowed with it. The table is filled once in the
 * constructor and read through getLocalEnumsByEncodeValue; every encoding allows C, UTF8 also
 * allows two language locales, and the others allow one matching locale.
 */
package com.mirozo.console.cbb.common.kes.enums;

import java.util.HashMap;

public class DBEncodeLocalMapping extends HashMap<DbEncodeEnum, DbLocalEnum[]> {

    public DBEncodeLocalMapping() {
        put(DbEncodeEnum.DEFAULT, new DbLocalEnum[]{DbLocalEnum.DEFAULT,DbLocalEnum.C});
        put(DbEncodeEnum.UTF8, new DbLocalEnum[]{ DbLocalEnum.ZH_CN_UTF8, DbLocalEnum.EN_US_UTF8,DbLocalEnum.C});
        put(DbEncodeEnum.GBK, new DbLocalEnum[]{DbLocalEnum.ZH_CN_GBK,DbLocalEnum.C});
        put(DbEncodeEnum.GB18030, new DbLocalEnum[]{DbLocalEnum.ZH_CN_GB18030,DbLocalEnum.C});
        put(DbEncodeEnum.GB2312, new DbLocalEnum[]{DbLocalEnum.ZH_CN_GB2312,DbLocalEnum.C});
    }


    /**
     * The string is first turned into an encoding with DbEncodeEnum.fromValue, whose null for an
     * unknown string leads to an empty array here. Example: utf8 gives ZH_CN_UTF8, EN_US_UTF8 and
     * C, and latin1 gives an empty array.
     */
    public DbLocalEnum[] getLocalEnumsByEncodeValue(String encodeValue) {
        DbEncodeEnum encodeEnum =  DbEncodeEnum.fromValue(encodeValue);
        if (encodeEnum!=null) {
            // Returns the stored array itself, so a caller that changes its elements changes this
            // mapping.
            return this.get(encodeEnum);
        }
        return new DbLocalEnum[0];
    }
}
