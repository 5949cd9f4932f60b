/*
 * Builds the database-mode settings for the page from the enabled features, starting from the
 * defaults and letting each matching mode feature overwrite them.
 */
package com.mirozo.console.cbb.common.features;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cbb.common.kes.enums.DbModeEnum;

import lombok.Data;

/**
 * Lombok names the setter for the boolean field isShowDbMode setShowDbMode, which is the setter
 * called below.
 */
@Data
public class DBModeModel {
    // 数据库支持的kdb兼容类型
    private DbModeEnum[] dbModeEnums = DbModeEnum.values();

    // 是否启用了忽略大小写选项, true启用, false禁用
    private Boolean enableCi = true;

    // 支持的数据库默认kdb兼容模式
    private String dbMode = DefaultValue.DEFAULT_DB_MODE;

    // 页面是否展示该属性
    private boolean isShowDbMode = true;

    private DBModeModel() {

    }

    /**
     * The checks run Oracle, SQL Server, then MySQL, so a later match overwrites an earlier one.
     * With DB_MODE_ORACLE and DB_MODE_MYSQL both listed, the result is MySQL mode with
     * case-insensitivity on and the mode hidden. It still holds the Oracle mode list, because only
     * the Oracle branch sets it. If none match, the defaults remain.
     */
    public static DBModeModel buildByFeatures() {
        DBModeModel model = new DBModeModel();
        if (FeaturesController.isSupport(FeaturesEnum.DB_MODE_ORACLE)) {
            model.setDbMode(DbModeEnum.ORACLE.getValue());
            model.setEnableCi(true);
            model.setShowDbMode(true);
            model.setDbModeEnums(DbModeEnum.getDbModesOfOracle());
        }
        if (FeaturesController.isSupport(FeaturesEnum.DB_MODE_SQLSERVER)) {
            model.setDbMode(DbModeEnum.SQLSERVER.getValue());
            model.setEnableCi(false);
            model.setShowDbMode(false);
        }
        if (FeaturesController.isSupport(FeaturesEnum.DB_MODE_MYSQL)) {
            model.setDbMode(DbModeEnum.MYSQL.getValue());
            model.setEnableCi(true);
            model.setShowDbMode(false);
        }
        return model;
    }
}
