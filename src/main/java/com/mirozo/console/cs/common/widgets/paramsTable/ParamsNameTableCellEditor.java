/*
 * Edits the parameter-name column with a combo box whose list is rebuilt each time it opens,
 * hiding names already used on other rows. getTableCellEditorComponent records the table, the cell
 * and its current value. When the popup is about to show, the listener asks the ParamsTableModel
 * for the used names other than that value and hands them to refreshPopupMenu. When the popup
 * closes, the listener calls the table's cancelEditor, which stops editing and commits the
 * selection to the cell.
 */
package com.mirozo.console.cs.common.widgets.paramsTable;

import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

public class ParamsNameTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private int row;
    private int column;
    private String value;
    private ParamsTable paramsTable;
    /**
     * One combo box serves every cell in the column. Its model instance is kept, and only its
     * contents are replaced on each popup.
     */
    private JComboBox paramsNameBox = new JComboBox();
    /**
     * The full name list is taken once at construction, and refreshPopupMenu always filters from
     * it. A name hidden earlier therefore reappears once no row uses it.
     */
    private String[] paramNames;
    private String nowValue;

    public ParamsNameTableCellEditor(List<RWClusterParam> rwClusterParams) {
        paramNames = RWClusterParam.getParamsNames(rwClusterParams);
        paramsNameBox.setModel(new DefaultComboBoxModel<String>(paramNames));
        paramsNameBox.setRenderer(new comboBoxRender());
        paramsNameBox.addPopupMenuListener(new comboBoxPopupMenuListener());
    }

    /**
     * 重写的TablecellEditor的方法
     * 返回一个自定义的编辑器
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table is only remembered when it is a ParamsTable, because the popup listener needs
        // its model and cancelEditor.
        if (table instanceof ParamsTable) {
            paramsTable = (ParamsTable) table;
        }
        this.row = row;
        this.column = column;
        this.value = (String) value;
        paramsNameBox.setSelectedItem(value);
        return paramsNameBox;
    }


    /**
     * 重写CellEditor的方法
     * 返回被编辑的值
     */
    @Override
    public Object getCellEditorValue() {
        return paramsNameBox.getSelectedItem().toString();
    }


    /**
     * 逻辑方法
     * 展现下拉列表时调用的方法
     * 根据数据表格中已有的参数名,过滤掉下拉列表中对应的参数名
     */
    private void refreshPopupMenu(List<String> visiableNames) {
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) paramsNameBox.getModel();
        model.removeAllElements();
        // Keeps the full-list order and drops used names. For example, with names a, b, c, rows
        // using a and b, and the b row being edited, the model passes [a], so the list becomes b,
        // c with b selected.
        List<String> newParamsNames = Arrays.stream(paramNames).filter(name -> {
            for (String visiableName : visiableNames) {
                if (name.equals(visiableName)) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
        newParamsNames.stream().forEach((name) -> {
            model.addElement(name);
        });
        // Reselects the cell's current value when there is one, and otherwise selects the first
        // name left in the list.
        if (null != value) {
            model.setSelectedItem(value);
        }else{
            model.setSelectedItem(newParamsNames.get(0));
        }
    }

    /**
     * 逻辑类
     * 自定义ComboBox中JList渲染器
     */
    class comboBoxRender extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Centers the list entries; everything else keeps the default renderer's look.
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
            return renderer;
        }
    }

    /**
     * 逻辑类
     * 自定义ComboBox中JList将要展现时的监听,先调用paramsTableModel中的方法获取过滤后的参数名列表
     * 再执行执行refreshPopupMenu方法,渲染ComboBox列表
     */
    class comboBoxPopupMenuListener implements PopupMenuListener {

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            if (paramsTable.getModel() instanceof ParamsTableModel) {
                ParamsTableModel paramsTableModel = (ParamsTableModel) paramsTable.getModel();
                paramsTableModel.getParamNames((names) -> refreshPopupMenu(names), value);
            }
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            //在comboBox下拉列表隐藏时取消选中行的编辑器状态
            if (null != paramsTable) {
                // Because cancelEditor stops rather than cancels, this also commits the chosen
                // name, which fires the model's column-0 update.
                paramsTable.cancelEditor();
            }
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {

        }
    }

}
