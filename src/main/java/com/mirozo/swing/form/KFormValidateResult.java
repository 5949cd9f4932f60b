/*
 * Holds the result of checking a whole form: an overall valid flag plus one ErrorItem per failing
 * field. Each ErrorItem records the field's key, label, offending value and message. Lombok @Data
 * adds accessors to the outer class only.
 */
package com.mirozo.swing.form;

import java.util.List;

import lombok.Data;

@Data
public class KFormValidateResult {

    private boolean isValid;

    private List<ErrorItem> errorItems;

    public KFormValidateResult(boolean isValid, List<ErrorItem> errorItems) {
        this.isValid = isValid;
        this.errorItems = errorItems;
    }

    public static class ErrorItem {

        private String key;

        private String label;

        private Object value;

        private String errorMsg;

        public ErrorItem(String key, String label, Object value, String errorMsg) {
            this.key = key;
            this.label = label;
            this.value = value;
            this.errorMsg = errorMsg;
        }
    }
}
