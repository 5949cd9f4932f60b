/*
 * Reuses the deploy wizard's database configuration page for conversion and changes only the data
 * directory item, which is added as an empty text field with false as its second argument.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.convert;

import com.mirozo.console.cs.dbca.model.rwcluster.RWClusterDeployModel;
import com.mirozo.console.cs.dbca.ui.rwcluster.deploy.RWClusterDeployDBConfigPage;
import com.mirozo.swing.form.input.KFormItemTextField;

public class RWClusterConvertDBConfigPage extends RWClusterDeployDBConfigPage {

    public RWClusterConvertDBConfigPage(RWClusterDeployModel deployEntity) {
        super(deployEntity);
    }

    @Override
    protected void setDataDirFormItem() {
        dbBasicForm.item("RW_CLUSTER.PARAMS.DATA_DIR", new KFormItemTextField("", false));
    }
}
