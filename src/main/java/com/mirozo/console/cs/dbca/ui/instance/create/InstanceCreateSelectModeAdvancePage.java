/*
 * Variant of the mode-selection page that opens with the advanced radio selected and the typical
 * form disabled. It reuses the parent's radios, form and page routing.
 */
package com.mirozo.console.cs.dbca.ui.instance.create;

import com.mirozo.console.cs.dbca.model.instance.InstanceCreateModel;
import com.mirozo.console.cs.dbca.model.instance.enums.CreateModeEnum;
import com.mirozo.console.cs.dbca.ui.instance.InstancePages;
import com.mirozo.swing.layout.MainLayoutPanel;

public class InstanceCreateSelectModeAdvancePage extends InstanceCreateSelectModeTypicalPage {
	public InstanceCreateSelectModeAdvancePage(InstanceCreateModel createModel, MainLayoutPanel mainLayoutPanel) {
		super(createModel, mainLayoutPanel);
	}

	@Override
	protected void initUI() {
		super.initUI();
		this.typicalRadio.setSelected(false);
		this.advancedRadio.setSelected(true);
		// Disabling the typical form keeps its fields out of reach while advanced mode is
		// selected.
		super.enableTypicalForm(false);
	}

	@Override
	public boolean verification() {
		CreateModeEnum modeEnum = this.getSelectedMode();
		// Switching back to typical validates the form, saves it to the params, and replaces the
		// router's pages with the typical sequence before returning.
		if (CreateModeEnum.TYPICAL.equals(modeEnum)) {
			boolean validForm = this.form.validateForm().isValid();
			if (validForm) {
				super.updateInstanceParams();
				this.mainLayoutPanel.setPages(InstancePages.createInstanceTypicalPages(this.mainLayoutPanel, this.createModel));
			}
			return validForm;
		} else {
			// Advanced mode is never blocked here.
			return true;
		}
	}
}
