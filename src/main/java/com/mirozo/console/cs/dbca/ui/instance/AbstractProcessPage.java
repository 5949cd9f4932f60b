/*
 * Base wizard page that runs a list of instance actions and shows their progress, with optional
 * start and service checkboxes on top, a table with one row per action in the middle, and a log
 * area at the bottom. Subclasses supply the action list through getProcessActions and do the work
 * in onExec. While the work runs, they report each step through handleAction, which sets that
 * step's row status, and through handleLog, which appends a line to the log. The action list is
 * rebuilt and the table reloaded on initData and whenever a checkbox changes. The finish button
 * asks for confirmation first when the last loaded list holds the restart step.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.action.ActionLog;
import com.mirozo.console.cbb.common.action.IActionEnum;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.enums.ActionEnum;
import com.mirozo.console.cbb.instance.model.InstanceParams;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.instance.widgets.ProcessActionRecord;
import com.mirozo.console.cs.dbca.ui.instance.widgets.ProcessActionStatus;
import com.mirozo.console.cs.dbca.ui.instance.widgets.ProcessTable;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.layout.IRouter;
import com.mirozo.swing.layout.foot.FooterAction;
import com.mirozo.swing.textarea.KAutoScrollTextArea;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * The abstract process page
 */
public abstract class AbstractProcessPage extends AbstractActionPage {
    /**
     * The Page gap
     */
    private static final int PAGE_GAP = 20;
    /**
     * The Process Table
     */
    private ProcessTable processTable;
    /**
     * The Process Log
     */
    private KAutoScrollTextArea logTextArea;
    /**
     * The Back Button
     */
    private final KButton preBtn = FooterButtons.createPreButton();
    /**
     * The Cancel Button
     */
    private final KButton cancelBtn = FooterButtons.createCancelButton();
    /**
     * The Done Button
     */
    protected final KButton doneBtn =
            FooterButtons.createFinishButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CALL"));
    /**
     * The Process actions
     */
    private List<ActionLog> processActions = new ArrayList<>();
    /**
     * The Instance params
     */
    private final InstanceParams instanceParams;
    /**
     * The Instance manager
     */
    protected final InstanceManager instanceManager;
    /**
     * The Show Service Checkbox
     */
    protected boolean showServiceCheckbox = true;
    /**
     * The Show Start Checkbox
     */
    protected boolean showStartCheckbox = true;


    /**
     * Creates a new instance of AbstractProcessPage
     *
     * @param instanceParams The instance params
     */
    public AbstractProcessPage(InstanceParams instanceParams) {
        // The same params object is read and written by the checkboxes, so the user's start and
        // service choices end up in it.
        this.instanceParams = instanceParams;
        // The manager is fetched from the Spring context and exposed to subclasses through the
        // protected field.
        this.instanceManager = SpringUtils.getBean(InstanceManager.class);
    }

    @Override
    protected void initUI() {
        setOpaque(false);
        // The three children are stacked top to bottom: checkbox group, table, log panel. The
        // showStartCheckbox and showServiceCheckbox flags are read once while the group is built
        // here, so a subclass must set them before initUI runs.
        setLayout(new SpringLayout());
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // group
        JPanel groupPanel = createCheckGroupPanel();
        // table
        processTable = new ProcessTable();
        // log
        JPanel logPanel = createProcessLogPanel();

        add(groupPanel);
        add(processTable);
        add(logPanel);

        // constraint
        SpringLayout sl = (SpringLayout) getLayout();
        sl.putConstraint(SpringLayout.WEST, groupPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, groupPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, groupPanel, 0, SpringLayout.NORTH, this);

        sl.putConstraint(SpringLayout.WEST, processTable, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, processTable, 0, SpringLayout.EAST, this);
        // The table's top sits 10 px (PAGE_GAP / 2 = 20 / 2) below the group, and its bottom meets
        // the log panel's top, so the table takes whatever height the other two leave.
        sl.putConstraint(SpringLayout.NORTH, processTable, PAGE_GAP / 2, SpringLayout.SOUTH, groupPanel);
        sl.putConstraint(SpringLayout.SOUTH, processTable, 0, SpringLayout.NORTH, logPanel);

        sl.putConstraint(SpringLayout.WEST, logPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, logPanel, 0, SpringLayout.EAST, this);
        // The log panel ends 20 px above the page's bottom, inside the 20 px empty border, and its
        // height comes from the 220 px preferred height set in createProcessLogPanel.
        sl.putConstraint(SpringLayout.SOUTH, logPanel, -PAGE_GAP, SpringLayout.SOUTH, this);
    }

    @Override
    protected void initData() {
        // Rows are rebuilt from the subclass's current action list, and text left from an earlier
        // visit is cleared from the log.
        this.loadProcessTableRecords();
        logTextArea.clear();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.PROCESS");
    }

    @Override
    public List<FooterAction> getActions() {
        // Every time the footer is built, all three buttons are re-enabled, undoing any
        // enableButtons(false) from a previous run.
        enableButtons(true);
        FooterAction[] actions = new FooterAction[]{
                new FooterAction(preBtn, IRouter::pre),
                new FooterAction(doneBtn, router -> {
                    // The check reads processActions as of the last load, so a checkbox change
                    // made on this page is already reflected. onExec is handed to the dialog as
                    // its callback instead of being called directly.
                    if (containsRestartAction()) {
                        KDialog.confirm(KConsoleGUI.getCurrentFrame(),
                                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.ERROR.NEED_RESTART_OF_UPDATE_INSTANCE"),
                                e -> onExec(router));
                    } else {
                        onExec(router);
                    }
                }),
                new FooterAction(cancelBtn, router -> router.getExiter().exit()),
        };
        return Arrays.asList(actions);
    }

    /**
     * Gets Process actions
     *
     * @return the Process actions
     */
    protected abstract List<ActionLog> getProcessActions();

    /**
     * Execute action
     *
     * @param router The router
     */
    protected abstract void onExec(IRouter router);

    /**
     * Handle action
     *
     * @param actionLog The action log
     */
    protected void handleAction(ActionLog actionLog) {
        // The record is built from the action's value and name, the same two fields
        // loadProcessTableRecords used for the rows.
        IActionEnum actionEnum = actionLog.getActionEnum();
        ProcessActionRecord actionRecord = new ProcessActionRecord(actionEnum.getValue(), actionEnum.getName());
        ProcessActionStatus actionStatus;
        // STARTED shows as DOING, SUCCESS as DONE_SUCCESS and FAILED as DONE_FAILED; any other
        // status falls back to UNDO.
        switch (actionLog.getStatus()) {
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
                break;
        }
        actionRecord.setActionStatus(actionStatus);
        processTable.updateAction(actionRecord);
    }

    /**
     * Handle log
     *
     * @param log The log
     */
    protected void handleLog(String log) {
        // A newline is added after each message so successive calls land on separate lines.
        logTextArea.append(String.format("%s\n", log));
    }

    /**
     * change buttons enabled
     *
     * @param enable The enable
     */
    protected void enableButtons(boolean enable) {
        // All three footer buttons are switched together; a subclass can pass false to block
        // navigation while its work runs.
        preBtn.setEnabled(enable);
        doneBtn.setEnabled(enable);
        cancelBtn.setEnabled(enable);
    }

    /**
     * Load records
     */
    private void loadProcessTableRecords() {
        // The field is replaced, not merged. containsAction reads it, so the restart confirmation
        // and containsDbPasswordAction always see the most recent load.
        processActions = getProcessActions();
        List<ProcessActionRecord> processRecords = new ArrayList<>();
        for (ActionLog action : processActions) {
            IActionEnum actionEnum = action.getActionEnum();
            processRecords.add(new ProcessActionRecord(actionEnum.getValue(), actionEnum.getName()));
        }
        processTable.addActions(processRecords);
    }

    /**
     * Creates group panel
     *
     * @return the group panel
     */
    private JPanel createCheckGroupPanel() {
        JPanel groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        groupPanel.setOpaque(false);
        if (showStartCheckbox) {
            KCheckbox startCheckbox = new KCheckbox(
                    KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.START_INSTANCE"));
            startCheckbox.setSelected(instanceParams.getIsStart());
            // The new choice is written into instanceParams before the reload, so
            // getProcessActions can return a list that reflects it.
            startCheckbox.onChange(c -> {
                instanceParams.setIsStart(c.isSelected());
                loadProcessTableRecords();
            });
            groupPanel.add(startCheckbox);
            // The 10 px gap is added only with the start box, so a lone service box sits flush
            // left.
            groupPanel.add(Box.createHorizontalStrut(10));
        }
        if (showServiceCheckbox) {
            KCheckbox serviceCheckbox = new KCheckbox(
                    KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.REGISTER_SERVICE"));
            serviceCheckbox.setSelected(instanceParams.getIsService());
            serviceCheckbox.onChange(c -> {
                instanceParams.setIsService(c.isSelected());
                loadProcessTableRecords();
            });
            groupPanel.add(serviceCheckbox);
        }

        return groupPanel;
    }

    /**
     * Creates process log panel
     *
     * @return the process log panel
     */
    private JPanel createProcessLogPanel() {
        JPanel logPanel = new JPanel(new SpringLayout());
        logPanel.setOpaque(false);
        // Only the 220 px height matters here; the 0 width is overridden because the page's
        // constraints stretch the panel edge to edge.
        logPanel.setPreferredSize(new Dimension(0, 220));
        JLabel titleLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PROCESS_LOG"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(13f));
        logTextArea = new KAutoScrollTextArea();
        logPanel.add(titleLabel);
        logPanel.add(logTextArea);

        SpringLayout sl = (SpringLayout) logPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, logPanel);
        sl.putConstraint(SpringLayout.EAST, titleLabel, 0, SpringLayout.EAST, logPanel);
        sl.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, logPanel);

        sl.putConstraint(SpringLayout.WEST, logTextArea, 0, SpringLayout.WEST, logPanel);
        sl.putConstraint(SpringLayout.EAST, logTextArea, 0, SpringLayout.EAST, logPanel);
        // The text area starts 10 px below the title and stretches to the panel's bottom, so it
        // takes the rest of the 220 px.
        sl.putConstraint(SpringLayout.NORTH, logTextArea, PAGE_GAP / 2, SpringLayout.SOUTH, titleLabel);
        sl.putConstraint(SpringLayout.SOUTH, logTextArea, 0, SpringLayout.SOUTH, logPanel);
        return logPanel;
    }

    /**
     * Whether contains action
     *
     * @param actionEnum The action enum
     * @return The result
     */
    private boolean containsAction(IActionEnum actionEnum) {
        // Actions are compared by getValue() equality, so any IActionEnum with the same value
        // matches; an empty list gives false.
        return this.processActions.stream().anyMatch(action ->
                action.getActionEnum().getValue().equals(actionEnum.getValue())
        );
    }

    /**
     * Whether contains restart action
     *
     * @return The result
     */
    private boolean containsRestartAction() {
        return containsAction(ActionEnum.RESTART_DB_INSTANCE);
    }

    /**
     * Whether contains db password action
     *
     * @return The result
     */
    protected boolean containsDbPasswordAction() {
        // True when the last loaded list holds either the load-extensions or the remove-extensions
        // step.
        return containsAction(ActionEnum.LOAD_EXTENSIONS) || containsAction(ActionEnum.REMOVE_EXTENSIONS);
    }
}
