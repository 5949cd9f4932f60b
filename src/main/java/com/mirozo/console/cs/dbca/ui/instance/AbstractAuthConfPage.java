/*
 * Shows host-based authentication entries (type, database, user, address, method) as an editable
 * table, and converts them to and from SysHbaConf objects. initUI must run before initData,
 * because initData fills the table that initUI creates. Subclasses supply the starting list
 * through getSysHbaConfList and read the edited rows back with toSysHbaConfParams. The Add button
 * appends a row built in a dialog, and the table's edit callback opens the same dialog prefilled.
 * Reset reloads the list with reset set to true, which drops all table edits.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.instance.widgets.AuthParamsDialog;
import com.mirozo.console.cs.dbca.ui.instance.widgets.AuthParamsRecord;
import com.mirozo.console.cs.dbca.ui.instance.widgets.AuthParamsTable;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * 鉴权文件配置页 抽象公共类
 */

public abstract class AbstractAuthConfPage extends AbstractActionPage {

	/**
	 * 实例管理器
	 */
	protected final InstanceManager instanceManager;

	/**
	 * Created in initUI and null before then, so initData and both button handlers depend on
	 * initUI having run.
	 */
	private AuthParamsTable authParamsTable;

	public AbstractAuthConfPage() {
		// Resolved once per page from the Spring context and shared with subclasses through this
		// protected field.
		this.instanceManager = SpringUtils.getBean(InstanceManager.class);
	}

	@Override
	protected void initUI() {
		setLayout(new SpringLayout());
		setOpaque(false);

		JPanel buttonsPanel = createButtonsPanel();

		// The callback receives the record being edited, and the dialog's result replaces the row
		// at that record's row index, so that index must still point at the same row when the
		// dialog confirms.
		authParamsTable = new AuthParamsTable(record -> {
			AuthParamsDialog authParamsDialog = new AuthParamsDialog(r -> authParamsTable.updateRecord(record.getRowIndex(), r));
			authParamsDialog.open(record);
		});

		add(buttonsPanel);
		add(authParamsTable);

		SpringLayout sl = (SpringLayout) getLayout();
		sl.putConstraint(SpringLayout.WEST, buttonsPanel, 0, SpringLayout.WEST, this);
		sl.putConstraint(SpringLayout.EAST, buttonsPanel, 0, SpringLayout.EAST, this);
		sl.putConstraint(SpringLayout.NORTH, buttonsPanel, 0, SpringLayout.NORTH, this);

		sl.putConstraint(SpringLayout.WEST, authParamsTable, 0, SpringLayout.WEST, this);
		sl.putConstraint(SpringLayout.EAST, authParamsTable, 0, SpringLayout.EAST, this);
		// The table starts 10 px below the buttons and ends 10 px above the page bottom, so it
		// stretches with the page height.
		sl.putConstraint(SpringLayout.NORTH, authParamsTable, 10, SpringLayout.SOUTH, buttonsPanel);
		sl.putConstraint(SpringLayout.SOUTH, authParamsTable, -10, SpringLayout.SOUTH, this);
	}

	@Override
	protected void initData() {
		// false asks the subclass for its initial list; the Reset button passes true.
		loadAuthParamsTableRecords(false);
	}

	@Override
	public String getTitle() {
		return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.AUTH_PARAMS_CONFIG");
	}

	/**
	 * 获取初始鉴权配置信息列表
	 *
	 * @param reset 是否重置
	 * @return 鉴权配置信息列表
	 */
	protected abstract List<SysHbaConf> getSysHbaConfList(boolean reset);

	/**
	 * 初始化加载鉴权配置信息列表
	 */
	private void loadAuthParamsTableRecords(boolean isReset) {
		List<SysHbaConf> confItems = getSysHbaConfList(isReset);

		// Replaces every table row, so any added or edited rows that were not read back are
		// discarded.
		authParamsTable.setRecords(toTableRecords(confItems));
	}

	/**
	 * 获取鉴权配置参数列表
	 *
	 * @return 鉴权配置参数列表
	 */
	protected List<SysHbaConf> toSysHbaConfParams() {
		// Builds a new SysHbaConf for each current table row, in table order; an empty table
		// yields an empty list.
		return authParamsTable.getRecords()
				.stream()
				.map(this::toSysHbaConf)
				.collect(Collectors.toList());
	}

	private List<AuthParamsRecord> toTableRecords(List<SysHbaConf> confItems) {
		return confItems
				.stream()
				.map(item -> {
					AuthParamsRecord record = new AuthParamsRecord();
					record.setType(item.getType());
					record.setDatabase(item.getDatabase());
					record.setUser(item.getUser());
					// The record's ipAddress and authMethod carry the conf's address and method,
					// and toSysHbaConf maps them back the same way.
					record.setIpAddress(item.getAddress());
					record.setAuthMethod(item.getMethod());
					return record;
				})
				.collect(Collectors.toList());
	}

	private SysHbaConf toSysHbaConf(AuthParamsRecord record) {
		SysHbaConf sysHbaConf = new SysHbaConf();
		sysHbaConf.setType(record.getType());
		sysHbaConf.setUser(record.getUser());
		sysHbaConf.setAddress(record.getIpAddress());
		sysHbaConf.setDatabase(record.getDatabase());
		sysHbaConf.setMethod(record.getAuthMethod());
		return sysHbaConf;
	}

	private JPanel createButtonsPanel() {
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
		buttonsPanel.setOpaque(false);
		KButton addButton = createButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ADD"));
		addButton.onClick(e -> {
			// A confirmed dialog appends its record as a new row.
			AuthParamsDialog authParamsDialog = new AuthParamsDialog(record -> authParamsTable.addRecord(record));
			authParamsDialog.open();
		});
		KButton resetButton = createButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.RESET"));
		resetButton.onClick(e -> {
			loadAuthParamsTableRecords(true);
		});

		buttonsPanel.add(addButton);
		buttonsPanel.add(Box.createHorizontalStrut(10));
		buttonsPanel.add(resetButton);
		return buttonsPanel;
	}

	private KButton createButton(String text) {
		KButton button = new KButton(text, KButtonType.PRIMARY);
		// The fixed 70x30 size gives both buttons the same width whatever their label.
		button.setPreferredSize(new Dimension(70, 30));
		return button;
	}


}
