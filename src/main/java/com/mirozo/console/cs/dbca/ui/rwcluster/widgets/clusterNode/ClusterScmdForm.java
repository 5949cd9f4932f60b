/*
 * Builds the form for the scmd settings: a zip file, a port and a deploy directory. The form wraps
 * one ClusterScmdFormData object. init must run before the form is used, because it creates the
 * three items and fills them from that object. getFormData writes the current inputs back into the
 * same object and returns it, so every caller shares one instance. The zip item is required and
 * must name an existing file.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemZipFileField;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.KFormItemOption;
import com.mirozo.swing.form.KFormItemRule;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.form.input.KFormItemTextField;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ClusterScmdForm extends KForm {
    private static final String KEY_SCMD_ZIP = "RW_CLUSTER.PARAMS.SCMD_ZIP";
    public static final String KEY_SCMD_PORT = "RW_CLUSTER.PARAMS.SCMD_PORT";
    private static final String KEY_SCMD_DEPLOY_DIR = "RW_CLUSTER.PARAMS.SCMD_DEPLOY_DIR";
    /**
     * Shared with the caller that built the form; getFormData changes this object in place rather
     * than making a copy.
     */
    private ClusterScmdFormData scmdFormData;

    public ClusterScmdForm(ClusterScmdFormData formData, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        super(leftPadding, topPadding, rightPadding, bottomPadding);

        scmdFormData = formData;
    }

    public void init() {
        // A zip file already stored in the data wins; otherwise the field starts from the default
        // path that KFormItemZipFileField supplies.
        String scmdZipPath = "";
        if (scmdFormData.getScmdZipFile() != null) {
            scmdZipPath = scmdFormData.getScmdZipFile().getPath();
        } else {
            scmdZipPath = KFormItemZipFileField.getScmdZipPath();
        }
        item(KEY_SCMD_ZIP, new KFormItemZipFileField(scmdZipPath),
                new KFormItemOption().addRules(new KFormItemRule(true), createFileItemRule()));
        item(KEY_SCMD_PORT, new KFormItemNumberField(scmdFormData.getScmddPort()), true);
        item(KEY_SCMD_DEPLOY_DIR, new KFormItemTextField(scmdFormData.getScmdDeployDir()), true);
    }

    public ClusterScmdFormData getFormData() {
        scmdFormData.setScmdZipFile(new File(getItemInputStringValue(KEY_SCMD_ZIP)));
        // The port goes back as the raw input text, so the data object keeps it as a String.
        scmdFormData.setScmddPort(getItemInputStringValue(KEY_SCMD_PORT));
        scmdFormData.setScmdDeployDir(getItemInputStringValue(KEY_SCMD_DEPLOY_DIR));
        return scmdFormData;
    }

    private KFormItemRule createFileItemRule() {
        return new KFormItemRule((filePath) -> {
            String path = (String) filePath;
            // Blank input passes here on purpose, so an empty field is reported once, by the
            // required rule.
            if (StringUtils.isNotBlank(path)) {
                return FileUtils.isExistFile(new File((String) filePath));
            } else {
                return true;
            }
        }, getI18nStr("COMMON.ERROR.INVALID_FILE_PATH"));
    }
}
