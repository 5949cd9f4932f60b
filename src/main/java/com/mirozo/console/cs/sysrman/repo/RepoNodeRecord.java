/*
 * One row of the repository node table. The table reads columns by field name, so every shown
 * value is a String field declared here.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cs.common.table.model.TableRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class RepoNodeRecord extends TableRecord {
    private String host;
    private String user;
    private String connectType;
    private String port;
    private String serverDir;
    private String createTime;
    private String createDate;
}
