/*
 * Acts as a form input made of a growing list of combo boxes, each selecting an instance by its
 * data directory. Its value is the list of chosen directories. setValue rebuilds the rows through
 * init: one row per given directory, or a single empty row. It then loads the instance options in
 * the background and applies the selections once they arrive. The first row carries an add button
 * and every later row a delete button. Adding or deleting a row also resizes the enclosing form
 * row and the form, which are found four and five parents above the container. Because of that
 * lookup, the component must already be placed in a form before setValue or any button is used.
 */
package com.mirozo.console.cs.license.dialog;

import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.instance.worker.InstanceRecordsWorker;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KIconButton;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.form.input.KFormItemComboBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

public class KFormItemInstances implements KFormItemInput {

	private JPanel container;

	/**
	 * Height of one row and, together with ITEM_GAP, the step by which the form grows or shrinks
	 * for each row: 25 + 10 = 35 px.
	 */
	private int ITEM_HEIGHT = 25;

	private int ICON_WIDTH = 20;

	private int ITEM_GAP = 10;

	/**
	 * The number of rows currently shown. It is raised in createRowComp and lowered in deleteRow.
	 */
	private int rowIndex = 0;

	/**
	 * Sizes captured on the first init and restored on later inits. This keeps heights added for
	 * earlier rows from piling up when the value is set again.
	 */
	private Dimension initFormSize;

	private Dimension initRowSize;

	/**
	 * Parallel to the container's components. Index i holds the combo box of the i-th row, which
	 * init and deleteRow depend on.
	 */
	private final List<RowItem> rowItems = new ArrayList<>();

	/**
	 * The current option list. Rows created later copy whatever it holds at that moment, so rows
	 * added before loadData finishes start with the earlier list.
	 */
	private List<KComboBoxOption> options = new ArrayList<>();

	private Consumer<Object> onChange;

	public KFormItemInstances() {
		container = new JPanel(new SpringLayout());
		container.setOpaque(false);
	}

	private void init(List<String> dataDirList) {
		// Walks up the fixed nesting to reach the form row and then the form itself.
		Container formRow = container.getParent().getParent().getParent().getParent();
		Container form = formRow.getParent();

		// 保存表单行和表单的初始的尺寸信息
		if (initRowSize == null) {
			initRowSize = formRow.getPreferredSize();
		} else {
			formRow.setPreferredSize(initRowSize);
		}
		if (initFormSize == null) {
			initFormSize = form.getPreferredSize();
		} else {
			form.setPreferredSize(initFormSize);
		}

		container.removeAll();

		// 初始化各个状态值
		rowIndex = 0;
		rowItems.clear();

		// 根据初始数据量初始化Row
		if (dataDirList != null && !dataDirList.isEmpty()) {
			for (int i = 0; i < dataDirList.size(); i++) {
				// Only the first row gets the add button. For example, a list of three directories
				// produces one add row and two delete rows.
				addRow(i == 0);
			}
		} else {
			addRow(true);
		}

		// 重绘面板
		container.revalidate();
		container.repaint();

		// 加载下拉框资源
		// The rows are filled on the event thread, where rows are also added and deleted.
		loadData(opts -> SwingUtilities.invokeLater(() -> {
			options = opts;

			// 赋初始值
			if (dataDirList != null && !dataDirList.isEmpty()) {
				for (int index = 0; index < Math.min(dataDirList.size(), rowItems.size()); index++) {
					// Only rows that still exist are filled, so index i sets row i's selection
					// among the loaded options.
					rowItems.get(index).comboBox.setOptions(dataDirList.get(index), opts);
				}
			} else {
				rowItems.forEach(item -> item.comboBox.setOptions("", opts));
			}
		}));
	}

	/**
	 * isAdd selects both the kind of button and the top gap. The first row is placed flush, and
	 * later rows are placed ITEM_GAP below the one before.
	 */
	private void addRow(boolean isAdd) {
		Container formRow = container.getParent().getParent().getParent().getParent();
		Container form = formRow.getParent();

		int rowHeight = formRow.getPreferredSize().height;
		Dimension formSize = form.getPreferredSize();

		SpringLayoutUtils.addVerticalItem(container, createRowComp(isAdd), isAdd ? 0 : ITEM_GAP);

		// The first row fits in the form row's original height, so growth starts only with the
		// second row. Each added row adds 35 px to both the form row and the form.
		if (container.getComponentCount() > 1) {
			// 增加表单行和表单的高度以容纳新增的行
			int addHeight = ITEM_HEIGHT + ITEM_GAP;

			formRow.setPreferredSize(new Dimension(0, rowHeight + addHeight));
			form.setPreferredSize(new Dimension(formSize.width, formSize.height + addHeight));

			// 重绘面板
			formRow.revalidate();
			formRow.repaint();
			form.revalidate();
			form.repaint();
		}
	}

	private void deleteRow(int index) {
		Container formRow = container.getParent().getParent().getParent().getParent();
		Container form = formRow.getParent();

		int rowHeight = formRow.getPreferredSize().height;
		Dimension formSize = form.getPreferredSize();

		// Removes the row at index from both the container and rowItems and ties the next row to
		// the one above it. It then shrinks the form row and the form by the same 35 px that
		// adding a row grew them. The first row holds the add button, so index is at least 1.
		SpringLayoutUtils.removeVerticalItem(container, index, ITEM_GAP);
		rowItems.remove(index);

		rowIndex--;

		int incHeight = ITEM_HEIGHT + ITEM_GAP;
		formRow.setPreferredSize(new Dimension(0, rowHeight - incHeight));
		form.setPreferredSize(new Dimension(formSize.width, formSize.height - incHeight));

		// 重绘面板
		formRow.revalidate();
		formRow.repaint();
		form.revalidate();
		form.repaint();
	}

	private KFormItemComboBox createComboBox() {
		KFormItemComboBox comboBox = new KFormItemComboBox();
		comboBox.setOptions("", options);
		// Every selection change reports the whole list of non-blank directories, not just the
		// changed value.
		comboBox.onChangeValue(obj -> {
			if (onChange != null) {
				onChange.accept(getDataDirList());
			}
		});
		return comboBox;
	}

	private KIconButton createIconButton(boolean isAdd) {
		KIconButton button = new KIconButton(
				isAdd ? Icons.getActionAdd(ICON_WIDTH,ICON_WIDTH) : Icons.getDelete(ICON_WIDTH,ICON_WIDTH),
				e -> {
					if (isAdd) {
						addRow(false);
					} else {
						deleteRow(container.getComponentZOrder(((Component) e.getSource()).getParent()));
					}
				});
		return button;
	}

	private JComponent createRowComp(boolean isAdd) {
		// Counts the row before building it, so rowIndex already includes this row once it is
		// added.
		rowIndex++;

		JPanel wrapper = new JPanel(new SpringLayout());
		wrapper.setOpaque(false);
		wrapper.setPreferredSize(new Dimension(0, ITEM_HEIGHT));

		KFormItemComboBox comboBox = createComboBox();
		KIconButton button = createIconButton(isAdd);

		// 维护数据
		rowItems.add(new RowItem(comboBox));

		// 行添加组件
		SpringLayoutUtils.leftAdaptAndRightFixed(wrapper, comboBox.getComponent(), button, 10);

		return wrapper;
	}

	private List<String> getDataDirList() {
		// Blank values, such as the placeholder option with an empty value, are dropped.
		// Unselected rows therefore add nothing to the list.
		return rowItems.stream().map(item -> (String) item.getComboBox().getValue())
				.filter(StringUtils::isNotBlank)
				.collect(Collectors.toList());
	}

	public void loadData(Consumer<List<KComboBoxOption>> onSuccess) {
		InstanceRecordsWorker worker = new InstanceRecordsWorker(
				loadingData -> {},
				instances -> {
					List<KComboBoxOption> opts = instances.stream()
							.map(this::toKComboBoxOption)
							.collect(Collectors.toList());
					// A blank placeholder option is put first, so every combo box can show a
					// "please select" state that maps to an empty value.
					opts.add(0, new KComboBoxOption("", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PLEASE_SELECT")));

					if (onSuccess != null) {
						onSuccess.accept(opts);
					}
				}
		);
		// The worker runs in the background. onSuccess is called only after the instance records
		// arrive, which is why init fills the selections from inside this callback.
		worker.start();
	}

	private KComboBoxOption toKComboBoxOption(PersistenceInstance po) {
		// The option value is the data directory, the label is "name:port", and the instance
		// itself is attached.
		return new KComboBoxOption(
				po.getDataDirectory(),
				String.format("%s:%s", po.getInstanceName(), po.getPort()), po);
	}

	@Override
	public Object getValue() {
		// Returns a new list, so a caller that changes it does not affect later reads.
		return new ArrayList<>(getDataDirList());
	}

	@Override
	public void setValue(Object value) {
		// A null value resets the input to a single empty row. Values that are neither null nor a
		// List are ignored, and the rows stay as they are.
		if (value == null) {
			init(Collections.emptyList());
		} else if (value instanceof List) {
			init((List<String>) value);
		}
	}

	@Override
	public void onChangeValue(Consumer<Object> consumer) {
		this.onChange = consumer;
	}

	@Override
	public void setInputEnable(boolean enable) {}

	@Override
	public void focusInput() {}

	@Override
	public void setErrorStyle(boolean isError) {
		
	}

	@Override
	public boolean isEmpty() {
		// Always reports as non-empty, even when no directory is chosen.
		return false;
	}

	@Override
	public JComponent getComponent() {
		return container;
	}

	@Data
	public class RowItem {

		private KFormItemComboBox comboBox;

		public RowItem(KFormItemComboBox comboBox) {
			this.comboBox = comboBox;
		}
	}
}
