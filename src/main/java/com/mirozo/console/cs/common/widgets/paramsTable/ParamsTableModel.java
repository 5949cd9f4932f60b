/*
 * Backs the parameter table with name, value and description columns, where the description column
 * is read-only. For typed models, a listener mirrors every row into oldModelNameValueList. Inserts
 * append an entry, deletes remove one, and a name change fills column 2 from the matching
 * RWClusterParam and clears the value. That mirror, rather than the visible cells, feeds
 * getParamNames for the name editor's filtering and convertDataToParams for the result.
 */
package com.mirozo.console.cs.common.widgets.paramsTable;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.paramsTable.model.ParamsTableData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ParamsTableModel extends DefaultTableModel {

	private ParamsTypeEnum type;

	private List<RWClusterParam> params;

	/**
	 * Entry i mirrors row i. This holds only while rows are appended at the end, as addRow does,
	 * because inserts always go to the tail.
	 */
	private LinkedList<ParamsTableData> oldModelNameValueList = new LinkedList<ParamsTableData>();

	public ParamsTableModel() {
		this(ParamsTypeEnum.NOTYPE, null);
	}

	public ParamsTableModel(ParamsTypeEnum type) {
		this(type, null);
	}

	public ParamsTableModel(List<RWClusterParam> params) {
		this(ParamsTypeEnum.NOTYPE, params);
	}

	public ParamsTableModel(ParamsTypeEnum type, List<RWClusterParam> params) {
		super();
		this.type = type;
		this.params = params;
		addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM_NAME"));
		addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM_VALUE"));
		addColumn(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM_EXPLAIN"));
		// With NOTYPE no listener is added, so the mirror stays empty.
		addListener();
	}
	
	public void setParams(List<RWClusterParam> params) {
		this.params = params;
	}

	/**
	 * 重写此方法,根据列 设置其是否可编辑 当前布局 1,2 列可编辑,第三列不可编辑
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 2 ? false : true;
	}

	/**
	 * 给该表格增加一行数据
	 */
	public void addRow() {
		this.addRow(new Object[] { "", "", "" });
	}

	/**
	 * 将表格轨迹记录在oldModelNameValueList中
	 */
	private void addListener() {
		if (this.type != ParamsTypeEnum.NOTYPE) {
			this.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {				
					int row = e.getFirstRow();
					if(e.getType() == TableModelEvent.DELETE) {
						removeTableData(row);		
						return;
					}
					String name = (String) getValueAt(row, 0);
					String value = (String) getValueAt(row, 1);
					String range = (String) getValueAt(row, 2);
					// addRow fires an insert covering all columns, so after the new entry is
					// saved, neither column branch below runs.
					if (e.getType() == TableModelEvent.INSERT) {
						saveTableData(row, name, value, range);
					}
					// A name edit copies the matching parameter's range into column 2; that call
					// fires a column-2 update, which both branches ignore. Only when the name
					// differs from the mirrored one is the value cleared, so reselecting the same
					// name keeps the entered value.
					if(e.getColumn() == 0) {
						List<RWClusterParam> targetParams = params.stream().filter(param -> param.getParamName().equals(name))
								.collect(Collectors.toList());

						if(!targetParams.isEmpty()) {
							String paramRange = targetParams.get(0).getRange();
							setValueAt(paramRange, row, 2);
							if(!name.equals(oldModelNameValueList.get(row).getName())) {
								setValueAt("", row, 1);
								updateTableData(row, targetParams.get(0).getParamName(), "", paramRange);
							}
						}
					}else if(e.getColumn() == 1){
						updateTableData(row, name, value, range);
					}
				}
			});
		}
	}

	private void updateTableData(int row, String name, String value, String range){
		ParamsTableData updateData = oldModelNameValueList.get(row);
		updateData.setName(name);
		updateData.setValue(value);
		updateData.setRange(range);
	}

	/**
	 * The row is ignored, and the entry is always appended.
	 */
	private void saveTableData(int row, String name, String value, String range){
		oldModelNameValueList.add(new ParamsTableData(name, value, range));
	}

	private void removeTableData(int row){
		oldModelNameValueList.remove(row);
	}

	/**
	 * 将表格数据转换为参数列表,并把表格中的值写入参数的默认值
	 */
	public List<RWClusterParam> convertDataToParams() {
		List<RWClusterParam> visiableParams = new ArrayList<RWClusterParam>();
		// Results follow the order of params, not of the rows. Each matched parameter also has its
		// default value overwritten with the table value.
		visiableParams = this.params.stream().filter(param -> {
			for (ParamsTableData tableData : oldModelNameValueList) {
				if (tableData.getName().equals(param.getParamName())) {
					param.setDefaultValue(tableData.getValue());
					return true;
				}
			}
			return false;
		}).collect(Collectors.toList());
		return visiableParams;
	}

	/**
	 * 获取表格中已使用的参数名(排除当前选中值),并交给回调处理
	 */
	public List<String> getParamNames(Consumer<List<String>> popupMenuActionCallBack, String selectValue){
		// Rows a, b and a blank row with select value a give [b, ""]. The callback, if given,
		// receives the same list that is returned.
		List<String> visiableParamNames = new ArrayList<String>();
		for (ParamsTableData data : oldModelNameValueList) {
			visiableParamNames.add(data.getName());
		}
		visiableParamNames = visiableParamNames.stream().filter(name -> {
			return !name.equals(selectValue);
		}).collect(Collectors.toList());
		if(null != popupMenuActionCallBack){
			popupMenuActionCallBack.accept(visiableParamNames);
		}
		return visiableParamNames;
	}


	public ParamsTypeEnum getType() {
		return type;
	}

	public List<RWClusterParam> getParams() {
		return this.params;
	}

}
