/*
 * One row of the securecmdd node table. The table reads columns by field name, so every shown
 * value is a String field declared here.
 */
package com.mirozo.console.cs.securecmdd;

import com.mirozo.console.cs.common.table.model.TableRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SecurecmddRecord extends TableRecord {
    private String host;
    private String user;
    private String sshPort;
    private String scmdPort;
    private String binDir;
    private String deployDir;
    private String remark;
    /**
     * The from type's display title.
     */
    private String fromType;
    private String createTime;
    private String createDate;
}
