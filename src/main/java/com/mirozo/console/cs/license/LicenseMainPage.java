/*
 * Displays the license state of one instance and offers two ways to license it: from a local file
 * or online. initData stores the instance, clears the view and starts loadLicenseData.
 * loadLicenseData runs a background worker, copies the license type found among the items onto the
 * instance, and then fills the basic-info form and the item table. Both license dialogs call
 * loadLicenseData again on success, so the page refreshes after a new license is applied. The
 * instance field is shared by every handler and must be set before any button or reload is used.
 */
package com.mirozo.console.cs.license;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.license.model.LicenseInfo;
import com.mirozo.console.cbb.license.model.LocalGetLicenseInfoParams;
import com.mirozo.console.cbb.license.online.BBSLoginData;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.license.dialog.LocalLicenseDialog;
import com.mirozo.console.cs.license.dialog.OnLineLicenseDialog;
import com.mirozo.console.cs.license.dialog.OnLineLicenseDialogOptions;
import com.mirozo.console.cs.license.worker.LocalGetLicenseInfoWorker;
import com.mirozo.console.cs.license.worker.OnlineAuthCheckWorker;
import com.mirozo.console.cs.license.worker.OnlineLoginCacheWorker;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.button.KButtonType;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.form.input.KFormItemLabelOptions;
import com.mirozo.swing.layout.AbstractPage;
import com.mirozo.swing.loading.KLoadingPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class LicenseMainPage extends AbstractPage {

	/**
	 * The fully qualified class name serves as the page's unique key, which getKey returns.
	 */
	public final static String PAGE_KEY = LicenseMainPage.class.getName();

	/**
	 * 基础信息各项的i18n key
	 */
	private final static String KEY_AUTH_TYPE = "LICENSE.TEXT.AUTH_TYPE";
	private final static String KEY_DATA_DIR = "INSTANCE.TEXT.DATA_DIR";
	private final static String KEY_DB_VERSION = "LICENSE.TEXT.DB_VERSION";
	private final static String KEY_LICENSE_VERSION = "LICENSE.TEXT.LICENSE_VERSION";
	private final static String KEY_EXPIRE_TIME = "LICENSE.TEXT.EXPIRY_TIME";

	/**
	 * Assigned only in initData. Until then it is null, and the button handlers, reload and
	 * showData all dereference it.
	 */
	private LicenseInstance instance;

	private KForm basicInfoForm;

	private LicenseItemsTable licenseItemsTable;

	private KLoadingPanel loadingPanel;
	
	/**
	 * Kept as a field so that showData can change its preferred height to match how many form rows
	 * it adds.
	 */
	JPanel basicInfoPanel;

	@Override
	protected void initUI() {
		setLayout(new BorderLayout());

		JPanel mainContainer = new JPanel(new SpringLayout());
		mainContainer.setOpaque(false);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		buttonsPanel.setOpaque(false);

		//按钮：本地文件授权
		KButton localAuthButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LOCAL_AUTH"), KButtonType.PRIMARY);
		localAuthButton.setPreferredSize(new Dimension(110,25));
		localAuthButton.onClick(e -> {
			// The dialog is given the instance's data directory. On success the page reloads, so
			// the new license shows without reopening the page.
			LocalLicenseDialog dialog = new LocalLicenseDialog(instance.getDataDirectory());
			dialog.setOnSuccess(o -> loadLicenseData());
			dialog.openDialog();
		});

		//按钮：在线授权
		KButton onlineAuthButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.ONLINE_AUTH"), KButtonType.PRIMARY);
		onlineAuthButton.setPreferredSize(new Dimension(160,25));
		onlineAuthButton.onClick(e -> {
			// The online flow runs in a chain. The check worker runs first. Only on its success
			// does the cached-login worker run, and either outcome of that worker opens the online
			// dialog.
			OnlineAuthCheckWorker worker = new OnlineAuthCheckWorker();
			worker.setChangeLoading(loadingData -> {
				boolean isLoading = loadingData.isLoading();
				// While the check runs, the button is disabled and shows the checking text, so a
				// second click cannot start a parallel check. The normal label is restored when
				// loading ends.
				onlineAuthButton.setEnabled(!isLoading);
				onlineAuthButton.setText(isLoading
						? KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.CHECKING")
						: KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.ONLINE_AUTH"));
			});
			worker.setSuccessCallback(result -> {

				OnlineLoginCacheWorker cacheWorker = new OnlineLoginCacheWorker();
				cacheWorker.setSuccessCallback(loginResult -> {
					// Unchecked cast: the callback delivers a plain Object, which is taken to be
					// the login result wrapper.
					ManagerDataResult<BBSLoginData> dataResult = (ManagerDataResult<BBSLoginData>) loginResult;
					openOnLineLicenseDialog(dataResult.getData());
				});
				cacheWorker.setErrorCallback(loginError -> {
					// If there is no cached login, the dialog still opens, but without
					// credentials, so the user must log in inside it.
					openOnLineLicenseDialog(null);
				});
				cacheWorker.execute();
			});
			worker.execute();
		});

		buttonsPanel.add(localAuthButton);
		buttonsPanel.add(onlineAuthButton);

		basicInfoPanel = new JPanel(new BorderLayout());
		basicInfoPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.BASIC_INFO")),
				BorderFactory.createEmptyBorder(5, 10, 5, 10)));
		basicInfoPanel.setOpaque(false);

		// 设置表单Form的内间距均为0，且两个item之间的垂直间距为 -10 px
		// basic info panel 的高度在获得授权结果后根据显示的条数动态设置
		basicInfoForm = new KForm(new Insets(0, 0, 0, 0));
		basicInfoForm.setRowMargin(-10);
		basicInfoPanel.add(basicInfoForm);

		JPanel detailInfoPanel = new JPanel(new BorderLayout());
		detailInfoPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.DETAIL_INFO")),
				BorderFactory.createEmptyBorder(5, 10, 5, 5)));
		detailInfoPanel.setOpaque(false);

		licenseItemsTable = new LicenseItemsTable();

		detailInfoPanel.add(licenseItemsTable);

		// Stacks the buttons, the basic info and the detail table top to bottom, 10 px apart.
		SpringLayoutUtils.addVerticalItems(mainContainer, Arrays.asList(buttonsPanel, basicInfoPanel,detailInfoPanel),
				10);

		// The loading panel wraps the whole main container, so its loading state covers every
		// section while license data is fetched.
		loadingPanel = new KLoadingPanel(mainContainer);

		add(loadingPanel);
	}

	/**
	 * With loginData present, the dialog gets the cached token and user name and is flagged to log
	 * in from the cache. With null, only the instance is passed.
	 */
	private void openOnLineLicenseDialog(BBSLoginData loginData) {
		OnLineLicenseDialogOptions options = new OnLineLicenseDialogOptions();
		options.setInstance(instance);

		if (loginData != null) {
			options.setBbsToken(loginData.getToken());
			options.setUserName(loginData.getUserName());
			options.setLoginByCache(true);
		}
		OnLineLicenseDialog dialog = new OnLineLicenseDialog(options);
		dialog.setOnSuccess(o -> loadLicenseData());
		dialog.openDialog();
	}

	@Override
	public void reload() {
		// Deferred with invokeLater rather than called directly, so the reload starts from the
		// Swing event thread whichever thread calls reload.
		SwingUtilities.invokeLater(this::loadLicenseData);
	}

	@Override
	public String getTitle() {
		return KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.TITLE");
	}

	private void clearData() {
		// Empties both the form and the table. initData uses this so that a previously shown
		// instance's data does not remain visible while the new data loads.
		basicInfoForm.clearAll();
		licenseItemsTable.removeRecords();
	}

	private void showData(LicenseInfo licenseInfo) {
		// Cleared first because every load adds items again. Without this, repeated loads would
		// stack duplicate rows in the form.
		basicInfoForm.clearAll();

		//basic form数据填充

		//---基础数据：数据目录
		basicInfoForm.item(KEY_DATA_DIR, new KFormItemLabel(instance.getDataDirectory()));

		//---基础数据：授权标识，仅LAC授权时显示
		if (licenseInfo.isLac()){
			// A LAC license adds one extra form row (the auth type), so the panel is 30 px taller
			// than the 140 used otherwise. The form's negative row margin keeps these heights
			// small.
			basicInfoPanel.setPreferredSize(new Dimension(0, 170));
			basicInfoForm.item(KEY_AUTH_TYPE, new KFormItemLabel("LAC"));
		} else {
			basicInfoPanel.setPreferredSize(new Dimension(0, 140));
		}

		//---基础数据：数据库版本
		basicInfoForm.item(KEY_DB_VERSION, new KFormItemLabel(licenseInfo.getDbVersion()));

		//---基础数据：授权版本
		basicInfoForm.item(KEY_LICENSE_VERSION, new KFormItemLabel(licenseInfo.getVersion()));

		//---基础数据：有效期
		KFormItemLabelOptions options = new KFormItemLabelOptions();
		// There are three cases. Valid and never expiring shows the fixed "never" text. Valid with
		// an end date shows the date followed by the remaining days. For example, 30 valid days
		// gives "<expire> (30<unit>)". Not valid shows the expired text in red.
		if (licenseInfo.isValid()) {
			String expireTime;
			if (licenseInfo.isNeverExpire()){
				expireTime = KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.EXPIRY_NEVER");
			} else {
				expireTime = String.format("%s (%s%s)",licenseInfo.getExpire(),licenseInfo.getValidDays(),KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.EXPIRY_UNIT"));
			}
			options.setValue(expireTime);
		} else {
			options.setColor(Color.RED);
			options.setValue(KConsoleResourceBundleUtils.getI18nStr("LICENSE.TEXT.LICENSE_EXPIRED"));
		}
		basicInfoForm.item(KEY_EXPIRE_TIME, new KFormItemLabel(options));

		//table items数据填充
		licenseItemsTable.setRecords(licenseInfo.getItems());
	}

	private void loadLicenseData() {
		//查询后台数据
		LocalGetLicenseInfoParams params = new LocalGetLicenseInfoParams();
		// The started flag and the stored credentials go along with the data directory, so the
		// worker can choose how to query the license for a running or a stopped instance.
		params.setDataDir(instance.getDataDirectory());
		params.setStarted(instance.isStart());
		params.setUsername(instance.getUsername());
		params.setPassword(instance.getPassword());
		LocalGetLicenseInfoWorker worker = new LocalGetLicenseInfoWorker(params);
		worker.setChangeLoading(changeLoading -> {
			// Passes the worker's loading state straight to the loading panel, which blocks the
			// page while the query runs.
			loadingPanel.changeLoading(changeLoading);
		});
		worker.setSuccessCallback(result -> {
			// Unchecked cast of the worker result to the license-info wrapper. Only the success
			// path is handled here.
			ManagerDataResult<LicenseInfo> dataResult = (ManagerDataResult<LicenseInfo>) result;
			LicenseInfo licenseInfo = dataResult.getData();

			//根据items，设置实例的授权类型
			setLicenseType(licenseInfo);

			//设置UI
			showData(licenseInfo);
		});
		worker.execute();
	}

	private void setLicenseType(LicenseInfo licenseInfo){
		// Only the first item whose key, trimmed of surrounding whitespace, equals the fixed
		// license-type label is used. Its value becomes the instance's license type. If no item
		// matches, the instance keeps its previous type.
		licenseInfo.getItems().stream()
				.filter(i -> i.getKey().trim().equals("授权类型"))
				.findFirst()
				.ifPresent(item -> instance.setLicenseType(item.getValue()));
	}

	@Override
	protected void initData(Object data) {
		// The view is cleared even when data is not a LicenseInstance. In that case the earlier
		// instance stays stored, but nothing is reloaded.
		clearData();

		if (data instanceof LicenseInstance) {
			this.instance = (LicenseInstance) data;
			loadLicenseData();
		}
	}

	@Override
	public boolean isHideMenu() {
		// This page always asks for the menu to be hidden.
		return true;
	}

	@Override
	public String getKey() {
		return PAGE_KEY;
	}
}
