/*
 * A JTable for editing parameter name/value rows. On construction it loads the parameter list for
 * its type from the Spring-managed HaManager, passes that list to a ParamsTableModel when one is
 * given, and installs the name editor on column 0. Editing ends through cancelEditor, both on
 * header clicks and when the name editor's popup closes.
 */
package com.mirozo.console.cs.common.widgets.paramsTable;

import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * 自定义参数表格,点击表头时结束单元格编辑
 */
public class ParamsTable extends JTable {
	
	/**
	 * Looked up from the Spring context when the table is created, so the context must already be
	 * running.
	 */
	private HaManager haManager = SpringUtils.getBean(HaManager.class);
	
	private ParamsTypeEnum type ; 

	private List<RWClusterParam> params;

   	public ParamsTable(ParamsTypeEnum type) {
   		this(new ParamsTableModel(type), type);
   	}
   	
	public ParamsTable(DefaultTableModel tableModel, ParamsTypeEnum type) {
		super();
		this.type = type;
		// Params must be loaded before the model and the column-0 editor are set up, since both
		// receive this list.
		initParams();
		this.setRowHeight(25);
		JTableHeader header = this.getTableHeader();
		header.setReorderingAllowed(false);
		header.repaint();
		if(tableModel instanceof ParamsTableModel) {
			ParamsTableModel paramsTableModel = (ParamsTableModel) tableModel;
			paramsTableModel.setParams(params);
			this.setModel(paramsTableModel);
		}else {
			this.setModel(tableModel);
		}
		this.setDefaultRenderer(Object.class, new ParamsTableCellRenderer());
		this.getColumnModel().getColumn(0).setCellEditor(new ParamsNameTableCellEditor(params));
		getTableHeader().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				cancelEditor();
			}
		});
}

	/**
	 * 取消单元格编辑状态
	 */
	public void cancelEditor(){
		if(isEditing()){
			// Stops rather than cancels, so the value being edited is written to the model.
			getCellEditor().stopCellEditing();
		}
	}

	private void initParams() {
		switch (this.type) {
		case DBPARAM:
			this.params = haManager.getDBParams();
			break;
		case CLUSTERPARM:
			this.params = haManager.getClusterParams();
			break;
		// With NOTYPE, params stays null.
		default:
			break;
		}
	}
	
	/**
	 * Asking for names with an empty select value and no callback yields every used name except
	 * blank ones. The loop then returns the first parameter whose name is unused: params a, b, c
	 * with a row named a gives b. If every name is used, it falls back to the first parameter.
	 */
	public RWClusterParam getIndexParam() {
		List<String> paramNames = ((ParamsTableModel) this.getModel()).getParamNames(null, "");
		for (RWClusterParam param : params) {
			List<String> filterNames = paramNames.stream().filter(paramName -> paramName.equals(param.getParamName()))
					.collect(Collectors.toList());
			if(filterNames.isEmpty()) {
				return param;
			}
		}
		return params.get(0);
	}

	public List<String> getColumnValues(int column) {
		List<String> coloumValues = new ArrayList<String>();
		for (int row = 0; row < this.getRowCount(); row++) {
			// Each cell is cast to String, so the column may only hold strings or null.
			String value = (String)this.getValueAt(row, column);
			coloumValues.add(value);
		}	
		return coloumValues;	
	}

	public ParamsTypeEnum getType() {
		return type;
	}

	public List<RWClusterParam> getParams() {
		return this.params;
	}
}
