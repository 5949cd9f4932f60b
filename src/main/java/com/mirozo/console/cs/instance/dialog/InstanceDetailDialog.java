/*
 * Shows a read-only view of one database instance in three tabs: a basic-info form, a table of
 * authentication rules and a list of configuration parameters with a name filter.
 * initContentComponent builds the tabs once and keeps the form, table and list in fields. open
 * then refills each of them from the given instance before the dialog is shown. Configuration
 * parameters are fetched once per open into allConfItems. The search box filters that cached list
 * and never fetches again. open depends on initContentComponent having run first, because it uses
 * tabbedPane and the stored widgets.
 */
package com.mirozo.console.cs.instance.dialog;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.authParamsTable.AuthParamsRecord;
import com.mirozo.console.cs.common.widgets.authParamsTable.AuthParamsTable;
import com.mirozo.console.cs.common.widgets.dbParams.DbParamsList;
import com.mirozo.console.cs.common.widgets.dbParams.DbParamsRecord;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.tab.KTabbedPane;
import com.mirozo.swing.textfield.KTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.apache.commons.lang3.StringUtils;

public class InstanceDetailDialog extends KDialog {
	private KTabbedPane tabbedPane;
	private KForm basicInfoForm;
	private AuthParamsTable authParamsTable;
	private DbParamsList dbParamsList;
	private KTextField searchTextField;
	/**
	 * Full, unfiltered parameter list from the most recent reload. Every search starts from this
	 * list, so narrowing the keyword and then clearing it brings all rows back.
	 */
	private List<ConfItem> allConfItems;

	public InstanceDetailDialog() {
		// The options come from a static method because they must exist before the superclass
		// constructor runs, when no instance state is available yet.
		super(KConsoleGUI.mainFrame, createDialogOptions());
	}

	private JComponent createBasicInfoPanel() {
		// The form is left empty here. reloadBasicInfo clears it and adds its rows on every open,
		// so the field reference is what matters.
		KForm basicInfoForm = new KForm();
		basicInfoForm.setRowMargin(0);
		this.basicInfoForm = basicInfoForm;
		return basicInfoForm;
	}

	private JComponent createAuthParamsPanel() {
		int gap = 10;
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.setOpaque(false);
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		AuthParamsTable authParamsTable = new AuthParamsTable();
		// The table is kept in a field so reloadAuthParams can empty and refill it on each open.
		this.authParamsTable = authParamsTable;
		wrapperPanel.add(authParamsTable);
		return wrapperPanel;
	}

	/** 构建查询面板 */
	private JPanel createSearchPanel() {
		// Lays out a label and a text box in a row. Every change to the text box calls
		// searchConfItem with the current text, so the parameter list filters as the user types.
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
		searchPanel.setOpaque(false);
		JLabel textLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PARAMS_NAME") + "：");
		textLabel.setFont(textLabel.getFont().deriveFont(13f));

		KTextField textField = new KTextField();
		textField.setPreferredSize(new Dimension(200, 25));
		textField.onChange(this::searchConfItem);
		this.searchTextField = textField;

		searchPanel.add(textLabel);
		searchPanel.add(textField);
		return searchPanel;
	}

	private void loadConfItems(List<ConfItem> confItems) {
		List<DbParamsRecord> records = confItems.stream().map(this::toDbParamsRecord).collect(Collectors.toList());
		dbParamsList.setParams(records);
	}

	/** 根据参数名检索参数列表 */
	private void searchConfItem(String keyword) {
		// Blank text (null, empty or whitespace only, per StringUtils.isBlank) shows the whole
		// cached list. Any other text keeps the items whose names contain it, compared
		// case-sensitively and without trimming. For example, "log" matches "log_directory" but
		// not "Log_x".
		if (StringUtils.isBlank(keyword)) {
			loadConfItems(allConfItems);
		} else {
			List<ConfItem> confItems = allConfItems.stream().filter(item -> item.getName().contains(keyword))
					.collect(Collectors.toList());
			loadConfItems(confItems);
		}
	}

	/** 实例配置参数 */
	private JComponent createDbParamsPanel() {
		// Places the search bar across the top at full width, with the parameter list filling the
		// rest of the panel below it.
		int gap = 10;
		JPanel wrapperPanel = new JPanel(new SpringLayout());
		wrapperPanel.setOpaque(false);
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

		JPanel searchPanel = createSearchPanel();

		DbParamsList dbParamsList = new DbParamsList();
		this.dbParamsList = dbParamsList;

		wrapperPanel.add(searchPanel);
		wrapperPanel.add(dbParamsList);

		SpringLayout sl = (SpringLayout) wrapperPanel.getLayout();
		sl.putConstraint(SpringLayout.WEST, searchPanel, 0, SpringLayout.WEST, wrapperPanel);
		sl.putConstraint(SpringLayout.EAST, searchPanel, 0, SpringLayout.EAST, wrapperPanel);
		sl.putConstraint(SpringLayout.NORTH, searchPanel, 0, SpringLayout.NORTH, wrapperPanel);
		sl.putConstraint(SpringLayout.WEST, dbParamsList, 0, SpringLayout.WEST, wrapperPanel);
		sl.putConstraint(SpringLayout.EAST, dbParamsList, 0, SpringLayout.EAST, wrapperPanel);
		// The list's top is tied to the search bar's bottom with an 8 px gap, and its bottom to
		// the panel's bottom, so only the list grows when the dialog is resized.
		sl.putConstraint(SpringLayout.NORTH, dbParamsList, 8, SpringLayout.SOUTH, searchPanel);
		sl.putConstraint(SpringLayout.SOUTH, dbParamsList, 0, SpringLayout.SOUTH, wrapperPanel);
		return wrapperPanel;
	}

	/**
	 * Tab order is fixed: basic info at index 0, authentication at 1, configuration at 2. open
	 * relies on index 0 being the basic-info tab.
	 */
	@Override
	protected Component initContentComponent() {
		int gap = 5;
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.setOpaque(false);
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		tabbedPane = new KTabbedPane();
		tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.BASIC_INFO"), createBasicInfoPanel());
		tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.AUTH_INFO"), createAuthParamsPanel());
		tabbedPane.add(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DB_INFO"), createDbParamsPanel());
		wrapperPanel.add(tabbedPane);
		return wrapperPanel;
	}

	private void reloadBasicInfo(PersistenceInstance instance) {
		String time = "COMMON.TEXT.REGISTER_TIME";
		// The creation-time label is used only when operate equals the name of OperateEnum.create;
		// every other value, including null, gets the registration-time label. The null check
		// comes first so equals is never called on null.
		if (instance.getOperate() != null && instance.getOperate().equals(OperateEnum.create.name())) {
			time = "COMMON.TEXT.CREATE_TIME";
		}
		// Clearing first stops rows from piling up when the same dialog is opened for several
		// instances.
		basicInfoForm.clearAll();
		basicInfoForm.item("INSTANCE.TEXT.INSTANCE_NAME", new KFormItemLabel(instance.getInstanceName()));
		basicInfoForm.item("INSTANCE.TEXT.PORT", new KFormItemLabel(instance.getPort()));
		basicInfoForm.item("INSTANCE.TEXT.DB_MODE", new KFormItemLabel(instance.getDbMode()));
		basicInfoForm.item("INSTANCE.TEXT.SERVICE_NAME", new KFormItemLabel(instance.getServiceName()));
		basicInfoForm.item("INSTANCE.TEXT.AUTH_METHOD", new KFormItemLabel(instance.getAuthMethod()));
		basicInfoForm.item("INSTANCE.TEXT.DATA_DIR", new KFormItemLabel(instance.getDataDirectory()));
		basicInfoForm.item("INSTANCE.TEXT.LOG_DIR", new KFormItemLabel(instance.getLogDirectory()));
		// The version row is added only when a version is present, so the form can have one row
		// fewer.
		if (instance.getVersion() != null) {
			basicInfoForm.item("INSTANCE.TEXT.VERSION", new KFormItemLabel(instance.getVersion()));
		}
		// The same createTime value is shown under whichever label was chosen above.
		basicInfoForm.item(time, new KFormItemLabel(instance.getCreateTime()));
	}

	private void reloadAuthParams(PersistenceInstance instance) {
		// This fills both the authentication table and the configuration list. Old rows are
		// removed first so a reopen does not duplicate them.
		authParamsTable.removeRecords();
		InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);
		// Authentication rules are looked up by data directory alone.
		List<SysHbaConf> sysHbaConfList = instanceManager.getInstanceAuthParams(instance.getDataDirectory());
		List<AuthParamsRecord> records = toTableRecords(sysHbaConfList);
		records.forEach(record -> authParamsTable.addRecord(record));

		// Configuration parameters need both the database mode and the data directory. The result
		// replaces the cache and is shown unfiltered.
		allConfItems = instanceManager.getInstanceConfParams(instance.getDbMode(), instance.getDataDirectory());
		searchTextField.setText("");
		loadConfItems(allConfItems);
	}

	private List<AuthParamsRecord> toTableRecords(List<SysHbaConf> confItems) {
		// One table row per entry, keeping input order; the entry's address goes into the row's
		// ipAddress.
		return confItems.stream().map(item -> {
			AuthParamsRecord record = new AuthParamsRecord();
			record.setType(item.getType());
			record.setDatabase(item.getDatabase());
			record.setUser(item.getUser());
			record.setIpAddress(item.getAddress());
			record.setAuthMethod(item.getMethod());
			return record;
		}).collect(Collectors.toList());
	}

	private DbParamsRecord toDbParamsRecord(ConfItem param) {
		DbParamsRecord record = new DbParamsRecord();
		record.setKey(param.getName());
		record.setType(param.getType());
		record.setInputType(param.getInputType());
		record.setDefaultValue(param.getDefaultValue());
		record.setValue(param.getValue());
		record.setOptions(param.getOptions());
		record.setDescription(param.getDescription());
		record.setMin(param.getMin());
		record.setMax(param.getMax());
		record.setIncludeQuotes(param.isIncludeQuotes());
		// The default option value from the item is stored as the record's optionValue.
		record.setOptionValue(param.getDefaultOptionValue());
		return record;
	}

	private void reload(PersistenceInstance instance) {
		// The basic-info form is filled first, then the authentication table and the configuration
		// list.
		reloadBasicInfo(instance);
		reloadAuthParams(instance);
	}

	private static KDialogOptions createDialogOptions() {
		KDialogOptions options = new KDialogOptions();
		options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_DETAIL"));
		options.setShowFoot(false);
		// The size is fixed at 700 by 500, and there is no footer because the dialog only displays
		// data.
		options.setDialogWidth(700);
		options.setDialogHeight(500);
		return options;
	}

	public void open(PersistenceInstance instance) {
		// 默认打开第一个面板
		tabbedPane.setSelectedIndex(0);
		// Data is reloaded before the dialog is shown, so it opens with the new instance's values
		// rather than the previous one's.
		reload(instance);
		super.openDialog();
	}
}
