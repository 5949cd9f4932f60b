/*
 * Holds the scmd form's values: the zip file, the deploy directory and the port as text, which
 * starts at a cluster constant.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets.clusterNode;

import com.mirozo.console.cbb.rwcluster.manage.impl.ClusterConstant;

import java.io.File;

import lombok.Data;

@Data
public class ClusterScmdFormData {
    private File scmdZipFile;
    private String scmddPort = ClusterConstant.DEFAULT_SCMDD_PORT;
    private String scmdDeployDir;

}
