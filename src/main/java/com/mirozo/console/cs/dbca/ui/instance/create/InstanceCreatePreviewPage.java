/*
 * Feeds the summary page shown before instance creation, drawing every value from the
 * CreateInstanceParams held by the shared InstanceCreateModel. The base page pulls the basic info,
 * the access rules, the added extensions and the config items through the four supply methods, so
 * this class performs no checks and keeps no state of its own.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.kes.enums.EnableCIEnum;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.model.CreateInstanceParams;
import com.mirozo.console.cs.dbca.model.instance.InstanceBasicInfo;
import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.ui.instance.AbstractPreviewPage;

import java.util.List;

public class InstanceCreatePreviewPage extends AbstractPreviewPage {
	private final InstanceCreateModel createModel;

	public InstanceCreatePreviewPage(InstanceCreateModel createModel) {
		this.createModel = createModel;
	}

	@Override
	protected InstanceBasicInfo supplyBasicInfo() {
		CreateInstanceParams instanceParams = this.createModel.getInstanceParams();
		InstanceBasicInfo basicInfo = new InstanceBasicInfo();
		basicInfo.setName(instanceParams.getInstanceName());
		basicInfo.setPort(instanceParams.getPort());
		basicInfo.setDbUser(instanceParams.getUsername());
		basicInfo.setDbMode(instanceParams.getDbmode());
		basicInfo.setEncoding(instanceParams.getEncoding());
		// Locale is only filled on Linux. On other systems it stays unset in the summary.
		if (SystemUtils.isLinuxSystem()) {
			basicInfo.setLocale(instanceParams.getLocale());
		}
		// The boolean setting is shown as the title text of the matching EnableCIEnum constant.
		basicInfo.setEnableCI(instanceParams.getEnableCi() ? EnableCIEnum.YES.getTitle() : EnableCIEnum.NO.getTitle());
		basicInfo.setAuthMethod(instanceParams.getAuth());
		basicInfo.setDataDir(instanceParams.getDataDir());
		basicInfo.setLogDir(instanceParams.getLogDir());
		basicInfo.setBlockSize(instanceParams.getBlockSize());
		return basicInfo;
	}

	@Override
	protected List<SysHbaConf> supplySysHbaConfItems() {
		// Each list is returned exactly as the params getter gives it, so the summary shows what
		// earlier steps stored there.
		return this.createModel.getInstanceParams().getSysHbaConfList();
	}

	@Override
	protected List<Extension> supplyAddExtensions() {
		return this.createModel.getInstanceParams().getExtensions();
	}

	@Override
	protected List<ConfItem> supplyConfItems() {
		return this.createModel.getInstanceParams().getKingbaseConfItems();
	}

}
