/*
 * Provides a page for running a multi-step process, with optional checkboxes on top, a table of
 * steps in the middle and an auto-scrolling log at the bottom. initData fills the table from the
 * subclass's getProcessActions() and clears the log, so it depends on initUI having created both.
 * The done button triggers onExec. Subclasses then report progress through handleAction, which
 * updates a step's row, and handleLog, which appends a line, and they can call enableButtons to
 * lock the footer while work runs. getActions re-enables all three buttons whenever the footer is
 * rebuilt.
 */
package com.mirozo.console.cs.common.page;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.ProcessActionRecord;
import com.mirozo.console.cs.common.widgets.ProcessTable;
import com.mirozo.console.cs.dbca.ui.instance.widgets.ProcessActionStatus;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.layout.IRouter;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public abstract class AbstractProcessPage extends AbstractActionPage {
    private static final int PAGE_GAP = 20;
    private ProcessTable processTable;
    private KAutoScrollTextArea logTextArea;
    private final KButton preBtn = FooterButtons.createPreButton();
    private final KButton cancelBtn = FooterButtons.createCancelButton();
    /**
     * Unlike the other two buttons, this one is exposed to subclasses, so they can act on it
     * directly.
     */
    protected final KButton doneBtn = FooterButtons
        .createFinishButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"));
    // 流程操作记录
    private List<ActionLog> processActions = new ArrayList<>();

    @Override
    protected void initUI() {
        setOpaque(false);
        setLayout(new SpringLayout());
        setBorder(BorderFactory.createEmptyBorder(PAGE_GAP, PAGE_GAP, PAGE_GAP, PAGE_GAP));

        JPanel groupPanel = createCheckGroupPanel();
        processTable = new ProcessTable();
        JPanel logPanel = createProcessLogPanel();

        add(groupPanel);
        add(processTable);
        add(logPanel);

        SpringLayout sl = (SpringLayout) getLayout();
        // checkRegion
        sl.putConstraint(SpringLayout.WEST, groupPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, groupPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, groupPanel, 0, SpringLayout.NORTH, this);
        // regions
        sl.putConstraint(SpringLayout.WEST, processTable, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, processTable, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, processTable, 10, SpringLayout.SOUTH, groupPanel);
        // The table fills the space between the checkbox row and the log panel, so it absorbs
        // height changes while the log keeps its preferred height.
        sl.putConstraint(SpringLayout.SOUTH, processTable, 0, SpringLayout.NORTH, logPanel);
        // logPanel
        sl.putConstraint(SpringLayout.WEST, logPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, logPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.SOUTH, logPanel, -PAGE_GAP, SpringLayout.SOUTH, this);
    }

    @Override
    protected void initData() {
        // Needs initUI to have run first, because processTable and logTextArea are created there.
        loadProcessTableRecords();
        logTextArea.clear();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.PROCESS");
    }

    @Override
    public List<FooterAction> getActions() {
        // Buttons are re-enabled every time the footer actions are requested, which undoes any
        // earlier enableButtons(false).
        enableButtons(true);
        FooterAction[] actions = {new FooterAction(preBtn, IRouter::pre),
                new FooterAction(doneBtn, this::onExec),
                new FooterAction(cancelBtn, router -> router.getExiter().exit())};
        return Arrays.asList(actions);
    }

    /**
     * 获取可选流程步骤
     */
    protected List<KCheckbox> getProcessChecks() {
        // By default there are no optional steps, so the checkbox row stays empty.
        return Collections.emptyList();
    }

    /**
     * 获取流程操作步骤
     */
    protected abstract List<ActionLog> getProcessActions();

    protected abstract void onExec(IRouter router);

    /**
     * 处理流程操作信息
     */
    protected void handleAction(ActionLog action) {
        // Builds a fresh record from the action's enum value, name and humanized used time, maps
        // the log status to a row status, and passes the record to processTable.updateAction. For
        // example, a SUCCESS action becomes DONE_SUCCESS, and any status not listed falls to UNDO.
        IActionEnum actionEnum = action.getActionEnum();
        ProcessActionRecord actionRecord = new ProcessActionRecord(actionEnum.getValue(),
            actionEnum.getName(), TimeUtils.humanize(action.getUsedTime()));
        ProcessActionStatus actionStatus;
        switch (action.getStatus()) {
            case STARTED:
                actionStatus = ProcessActionStatus.DOING;
                break;
            case SUCCESS:
                actionStatus = ProcessActionStatus.DONE_SUCCESS;
                break;
            case FAILED:
                actionStatus = ProcessActionStatus.DONE_FAILED;
                break;
            default:
                actionStatus = ProcessActionStatus.UNDO;
        }
        actionRecord.setActionStatus(actionStatus);
        processTable.updateAction(actionRecord);
    }

    /**
     * 处理流程日志信息
     */
    protected void handleLog(String log) {
        // Adds a trailing newline so that each call occupies its own line.
        logTextArea.append(String.format("%s\n", log));
    }

    /**
     * 启用/禁用按钮
     *
     * @param enable 是否启用
     */
    protected void enableButtons(boolean enable) {
        preBtn.setEnabled(enable);
        doneBtn.setEnabled(enable);
        cancelBtn.setEnabled(enable);
    }

    protected void loadProcessTableRecords() {
        // Replaces the stored list with a fresh call to getProcessActions; the records built here
        // get no status set, and handleAction sets it later.
        processActions = getProcessActions();
        List<ProcessActionRecord> processRecords = new ArrayList<>();
        for (ActionLog action : processActions) {
            IActionEnum actionEnum = action.getActionEnum();
            processRecords.add(new ProcessActionRecord(actionEnum.getValue(), actionEnum.getName(),
                TimeUtils.humanize(action.getUsedTime())));
        }
        processTable.addActions(processRecords);
    }

    private JPanel createCheckGroupPanel() {
        JPanel groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        groupPanel.setOpaque(false);
        // getProcessChecks is read only once, while the UI is built.
        for (KCheckbox checkbox : getProcessChecks()) {
            groupPanel.add(checkbox);
        }
        return groupPanel;
    }

    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        // A width of 0 leaves the width to the east and west constraints; the 220-pixel height
        // holds because only the panel's bottom edge is pinned in the page.
        logPanel.setPreferredSize(new Dimension(0, 220));

        JLabel titleLabel = new JLabel(
            KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13.0f));

        logTextArea = new KAutoScrollTextArea();
        logPanel.add(titleLabel);
        logPanel.add(logTextArea);

        SpringLayout sl = (SpringLayout) logPanel.getLayout();
        // titleLabel
        sl.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, logPanel);
        sl.putConstraint(SpringLayout.EAST, titleLabel, 0, SpringLayout.EAST, logPanel);
        sl.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, logPanel);
        // logTextArea
        sl.putConstraint(SpringLayout.WEST, logTextArea, 0, SpringLayout.WEST, logPanel);
        sl.putConstraint(SpringLayout.EAST, logTextArea, 0, SpringLayout.EAST, logPanel);
        sl.putConstraint(SpringLayout.NORTH, logTextArea, 10, SpringLayout.SOUTH, titleLabel);
        // The text area stretches from 10 pixels below the title down to the panel's bottom edge.
        sl.putConstraint(SpringLayout.SOUTH, logTextArea, 0, SpringLayout.SOUTH, logPanel);
        return logPanel;
    }
}
