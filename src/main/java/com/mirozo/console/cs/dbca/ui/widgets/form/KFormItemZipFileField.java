/*
 * File field that only accepts the zip extension and opens in KesClusterDir's default zip
 * directory. Static helpers supply default package paths: an empty string on Windows, and
 * KesClusterDir paths on other systems.
 */
package com.mirozo.console.cs.dbca.ui.widgets.form;

import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.rwcluster.manage.impl.KesClusterDir;
import com.mirozo.swing.form.input.KFormItemFileField;
import com.mirozo.swing.form.input.KFormItemFileFieldOptions;

/**
 * @Description: 选择压缩包控件
 */
public class KFormItemZipFileField extends KFormItemFileField {
    /**
     * 构造方法
     *
     * @param defaultValue defaultValue
     */
    public KFormItemZipFileField(String defaultValue) {
        // The extension list contains only zip, which limits the chooser to that file type.
        super(new KFormItemFileFieldOptions().buildDefaultValue(defaultValue).buildDefaultDir(KesClusterDir.getDefaultZipDir()).buildExtNames(new String[]{"zip"}));
    }

    /**
     * 构造方法
     */
    public KFormItemZipFileField() {
        // Delegates with an empty default value.
        this("");
    }


    /**
     * 数据库zip包默认值
     * @return 数据库zip包默认值
     */
    public static String getDbZipPath() {
        // The empty string remains the result on Windows, so a field seeded from it starts blank
        // there.
        String dbZipPath = "";
        if (!SystemUtils.isWindowsSystem()) {
            dbZipPath = KesClusterDir.getDefaultDBZipPath();
        }
        return dbZipPath;
    }

    /**
     * scmd zip包默认值
     * @return scmd zip包默认值
     */
    public static String getScmdZipPath() {
        String dbZipPath = "";
        if (!SystemUtils.isWindowsSystem()) {
            dbZipPath = KesClusterDir.getDefaultScmdZipPath();
        }
        return dbZipPath;
    }
}
