/*
 * Shows ProcessActionRecord steps as a three-column table of step name, status and elapsed time,
 * with all cells centered. addActions replaces every row. updateAction finds the row whose key
 * matches the given record and replaces that row, so a step must be added before it can be
 * updated, and keys are expected to differ between rows. The status column is drawn by
 * statusCellRender, which places an icon chosen from the status beside the status title.
 */
package com.mirozo.console.cs.common.widgets;

import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.instance.widgets.ProcessActionStatus;
import com.mirozo.swing.table.KAbstractTable;
import com.mirozo.swing.table.KTableColumn;
import com.mirozo.swing.table.TableOptions;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 创建和启动步骤列表
 */
public class ProcessTable extends KAbstractTable<ProcessActionRecord> {

    private static final int ICON_SIZE = 15;

    public ProcessTable() {
        // 单元格居中对齐
        super(new TableOptions().buildCellAlignment(SwingConstants.CENTER));
    }

    @Override
    protected List<KTableColumn> supplyTableColumns(TableOptions options) {
        List<KTableColumn> columns = new ArrayList<>();
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_STEP"), false));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.STATUS"))
            .buildCellRender(ProcessTable::statusCellRender));
        columns.add(new KTableColumn(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USE_TIME")));
        return columns;
    }

    @Override
    protected Object[] toTableRow(ProcessActionRecord record) {
        // Must follow the column order of supplyTableColumns. The status is passed as the enum
        // object rather than as text, because statusCellRender casts it back to
        // ProcessActionStatus.
        return new Object[]{record.getName(), record.getActionStatus(), record.getUseTime()};
    }

    /**
     * 根据执行动作枚举信息获取显示用的图标
     *
     * @param actionStatus 执行动作枚举信息
     * @return 显示用的图标
     */
    private static ImageIcon getActionIcon(ProcessActionStatus actionStatus) {
        ImageIcon icon = null;
        // UNDO, and any status not listed here, falls to default and leaves the icon null, so such
        // rows show only the title text.
        switch (actionStatus) {
            case DOING:
                icon = Icons.getProcessingIcon(ICON_SIZE, ICON_SIZE);
                break;
            case DONE_SUCCESS:
                icon = Icons.getProcessSuccessIcon(ICON_SIZE, ICON_SIZE);
                break;
            case DONE_FAILED:
                icon = Icons.getProcessErrorIcon(ICON_SIZE, ICON_SIZE);
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * 渲染执行动作状态单元格
     *
     * @param value 执行动作状态
     * @return 单元格组件
     */
    private static Component statusCellRender(Object value) {
        // A horizontal gap of 8 separates the icon from the text, and the vertical gap of -2 pulls
        // both up slightly inside the cell.
        JPanel container = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, -2));
        container.setOpaque(false);
        // The cast depends on toTableRow. A null value would throw when getActionIcon switches on
        // it, because switching on a null enum raises NullPointerException.
        ProcessActionStatus actionStatus = (ProcessActionStatus) value;
        ImageIcon icon = getActionIcon(actionStatus);
        if (icon != null) {
            JLabel iconLabel = new JLabel(icon);
            container.add(iconLabel);
        }
        JLabel textLabel = new JLabel(actionStatus.getTitle());
        container.add(textLabel);
        return container;
    }

    /**
     * 添加执行动作
     *
     * @param processActions 执行动作
     */
    public void addActions(List<ProcessActionRecord> processActions) {
        super.setRecords(processActions);
    }

    private int findRow(ProcessActionRecord action) {
        List<ProcessActionRecord> records = super.getRecords();
        for (int i = 0; i < records.size(); i++) {
            ProcessActionRecord processAction = records.get(i);
            // The first record with an equal key wins, and keys are compared with equals on the
            // stored record, so a stored record with a null key would throw here.
            if (processAction.getKey().equals(action.getKey())) {
                return i;
            }
        }
        // Returned when no stored record has the same key.
        return -1;
    }

    /**
     * 更新执行动作
     *
     * @param action 执行动作
     */
    public void updateAction(ProcessActionRecord action) {
        // Matching uses the key only, so the passed object replaces the stored one entirely. For
        // example, a new record with the same key and status DONE_SUCCESS also brings in its own
        // name and use time.
        int rowIndex = findRow(action);
        super.updateRecord(rowIndex, action);
    }
}
