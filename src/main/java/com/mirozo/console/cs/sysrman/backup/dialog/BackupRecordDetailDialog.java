/*
 * Shows one backup set record as a read-only form of labelled values. The constructor wraps the
 * record in its own options subclass, and initContentComponent reads it back from the options,
 * formats the timestamps and byte counts, and adds one label row per field. The reference list row
 * appears only when the record actually has references.
 */
package com.mirozo.console.cs.sysrman.backup.dialog;

import com.mirozo.console.cbb.common.kes.model.BackupSetRecord;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.common.utils.UnitUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;

import java.awt.Component;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 备份集记录详情对话框
 */

public class BackupRecordDetailDialog extends KDialog {

	/**
	 * Item keys for the form rows; each one names a single record field that initContentComponent
	 * adds to the form.
	 */
	private static final String KEY_BACKUP_ID = "SYSRMAN.BACKUP_SET.BACKUP_ID";

	private static final String KEY_BACKUP_TYPE = "SYSRMAN.BACKUP_SET.BACKUP_TYPE";

	private static final String KEY_START_TIMESTAMP = "SYSRMAN.BACKUP_SET.START_TIMESTAMP";

	private static final String KEY_STOP_TIMESTAMP = "SYSRMAN.BACKUP_SET.STOP_TIMESTAMP";

	private static final String KEY_START_WAL = "SYSRMAN.BACKUP_SET.START_WAL";

	private static final String KEY_STOP_WAL = "SYSRMAN.BACKUP_SET.STOP_WAL";

	private static final String KEY_DATABASE_SIZE = "SYSRMAN.BACKUP_SET.DATABASE_SIZE";

	private static final String KEY_DATABASE_BACKUP_SIZE = "SYSRMAN.BACKUP_SET.DATABASE_BACKUP_SIZE";

	private static final String KEY_BACKUP_SET_SIZE = "SYSRMAN.BACKUP_SET.BACKUP_SET_SIZE";

	private static final String KEY_BACKUP_SIZE = "SYSRMAN.BACKUP_SET.BACKUP_SIZE";

	private static final String KEY_BACKUP_REFERENCE_LIST = "SYSRMAN.BACKUP_SET.BACKUP_REFERENCE_LIST";

	public BackupRecordDetailDialog(BackupSetRecord record) {
		// super receives only an owner and an options object, so the record is carried inside a
		// dedicated options subclass that initContentComponent later casts back; the console main
		// frame is the owner.
		super(KConsoleGUI.mainFrame, new BackupRecordDetailDialogOptions(record));
	}

	@Data
	static class BackupRecordDetailDialogOptions extends KDialogOptions {
		private BackupSetRecord record;

		public BackupRecordDetailDialogOptions(BackupSetRecord record) {
			this.record = record;
			setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("SYSRMAN.TEXT.BACKUP_SET_RECORD_DETAIL_DIALOG_TITLE"));
			setShowFoot(false); // 关键：不显示按钮区域
			// Fixed size of 600 by 500, paired with the 180-wide label column set on the form
			// below.
			setDialogWidth(600);
			setDialogHeight(500);
		}
	}

	@Override
	protected Component initContentComponent() {
		// The cast holds only because the constructor always passes a
		// BackupRecordDetailDialogOptions; any other options type here would throw
		// ClassCastException.
		BackupRecordDetailDialogOptions dialogOptions = (BackupRecordDetailDialogOptions) this.options;
		BackupSetRecord record = dialogOptions.getRecord();

		// 格式化时间字段
		String startTime = TimeUtils.getDefaultByTimestamp(record.getStartTimestamp());
		String stopTime = TimeUtils.getDefaultByTimestamp(record.getStopTimestamp());

		// 格式化大小字段（字节转人类可读）
		String databaseSize = UnitUtils.humanizeBytes(record.getDatabaseSize());
		String databaseBackupSize = UnitUtils.humanizeBytes(record.getDatabaseBackupSize());
		String backupSetSize = UnitUtils.humanizeBytes(record.getBackupSetSize());
		String backupSize = UnitUtils.humanizeBytes(record.getBackupSize());

		KForm form = new KForm();
		form.setLabelWidth(180);
		// Rows appear in this order: id and type, start and stop times, start and stop WAL, then
		// the four sizes. The type row shows the enum's title, not its constant name.
		form.item(KEY_BACKUP_ID, new KFormItemLabel(record.getId()));
		form.item(KEY_BACKUP_TYPE, new KFormItemLabel(record.getBackupType().getTitle()));
		form.item(KEY_START_TIMESTAMP, new KFormItemLabel(startTime));
		form.item(KEY_STOP_TIMESTAMP, new KFormItemLabel(stopTime));
		form.item(KEY_START_WAL, new KFormItemLabel(record.getStartWal()));
		form.item(KEY_STOP_WAL, new KFormItemLabel(record.getStopWal()));
		form.item(KEY_DATABASE_SIZE, new KFormItemLabel(databaseSize));
		form.item(KEY_DATABASE_BACKUP_SIZE, new KFormItemLabel(databaseBackupSize));
		form.item(KEY_BACKUP_SET_SIZE, new KFormItemLabel(backupSetSize));
		form.item(KEY_BACKUP_SIZE, new KFormItemLabel(backupSize));

		// 参考备份集（可能为空，需特殊处理）
		List<String> backupReferenceList = record.getBackupReferenceList();
		// When the list is empty the row is left out entirely rather than shown blank; otherwise
		// the entries are joined with commas, so ["a", "b"] is displayed as "a,b".
		if (!backupReferenceList.isEmpty()) {
			form.item(KEY_BACKUP_REFERENCE_LIST, new KFormItemLabel(StringUtils.join(backupReferenceList, ",")));
		}

		// The form itself is returned as the content component, with no wrapping panel or border.
		return form;
	}
}
