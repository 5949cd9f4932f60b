/*
 * Shows a dialog for changing the database and cluster parameters of a read/write cluster and
 * applying them through background workers. MainPanel holds two parameter tables on tabs; the
 * buttons above them add, delete or fetch the live value of a row in whichever table is selected.
 * On confirm, rows from both tables are collected and checked by verify, which may query the
 * remote cluster. They are then written by a set worker. When any row needs a restart, a
 * confirmation dialog offers either setting only, or setting followed by a restart worker. open
 * must be called with the cluster before the dialog is shown.
 */
package com.mirozo.console.cs.rwcluster.dialog;

import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.rwcluster.manage.HaManager;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterInfo;
import com.mirozo.console.cbb.rwcluster.manage.model.rwcluster.RWClusterParam;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.common.widgets.paramsTable.ParamsTable;
import com.mirozo.console.cs.common.widgets.paramsTable.ParamsTableModel;
import com.mirozo.console.cs.common.widgets.paramsTable.ParamsTypeEnum;
import com.mirozo.console.cs.rwcluster.worker.RWClusterGetParamValueActionWorker;
import com.mirozo.console.cs.rwcluster.worker.RWClusterRestartActionWorker;
import com.mirozo.console.cs.rwcluster.worker.RWClusterSetParamValueActionWorker;
import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.dialog.KDialogOptions;
import com.mirozo.swing.tab.KTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog owned by the main frame; the caller supplies a callback that receives the refreshed
 * cluster info after a successful restart.
 */
public class RWClusterChangeParamsDialog extends KDialog {
    /**
     * Set in open; MainPanel keeps its own copy, set through init, and the workers read that copy.
     */
    private RWClusterInfo clusterInfo;
    private MainPanel mainPanel;
    /**
     * Table of the selected tab, shared by the buttons, setSelectParamValue and every
     * MouseListener; set to the database table when the tabs are built and changed by the tab
     * change listener.
     */
    private ParamsTable currentTable;
    /**
     * May be null; the restart success path checks for null before calling it.
     */
    private final Consumer<RWClusterInfo> onRestartSuccess;

    public RWClusterChangeParamsDialog(Consumer<RWClusterInfo> onRestartSuccess) {
        super(KConsoleGUI.mainFrame, crateOptions());
        this.onRestartSuccess = onRestartSuccess;
    }

    /**
     * Fixed 800 by 600 size with a localized title; static because it is evaluated in the super
     * constructor call, before any instance fields exist.
     */
    private static KDialogOptions crateOptions() {
        KDialogOptions options = new KDialogOptions();
        options.setDialogTitle(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHANGE_CLUSTER_PARAMS"));
        options.setDialogWidth(800);
        options.setDialogHeight(600);
        return options;
    }

    @Override
    protected Component initContentComponent() {
        // Kept in a field so onConfirm and open can reach the panel later; open relies on this
        // having run first.
        final MainPanel mainPanel = new MainPanel();
        this.mainPanel = mainPanel;
        return mainPanel;
    }

    @Override
    protected void onConfirm(Object e) {
        // The dialog is closed only from successTipBeforeCloseDialog, after a worker reports
        // success; validation errors show a message and return without closing it.
        this.mainPanel.confirm();
    }

    /**
     * Loading panel whose changeLoading is handed to every worker, so the panel shows a busy state
     * while a remote call runs.
     */
    class MainPanel extends KLoadingPanel {
        private RWClusterInfo clusterInfo;
        /**
         * Holds exactly the two tables built in createClusterParamsTable, database first; confirm
         * and init walk it.
         */
        private java.util.List<ParamsTable> paramsTables = new ArrayList<>();
        private KButton addButton;

        public MainPanel() {
            // initUI is called explicitly once the superclass constructor has returned.
            super(false);
            super.initUI();
        }

        @Override
        protected JComponent createMainComp() {
            JPanel contentBox = new JPanel(new SpringLayout());
            contentBox.setOpaque(false);

            // The tab pane is built first because creating it sets currentTable, which the button
            // handlers read.
            JTabbedPane tabPane = createClusterParamsTable();
            Box functionButtonBox = createFunctionButtonBox();
            functionButtonBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
            tabPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

            contentBox.add(functionButtonBox);
            contentBox.add(tabPane);
            SpringLayout contentBoxSpringLayout = (SpringLayout) contentBox.getLayout();
            // The button box is pinned to the top, left and right edges, and its bottom is tied to
            // the tab pane's top so the two stack without a gap; the tab pane is pinned to the
            // bottom, left and right.
            contentBoxSpringLayout.putConstraint(SpringLayout.NORTH, functionButtonBox, 0, SpringLayout.NORTH, contentBox);
            contentBoxSpringLayout.putConstraint(SpringLayout.EAST, functionButtonBox, 0, SpringLayout.EAST, contentBox);
            contentBoxSpringLayout.putConstraint(SpringLayout.WEST, functionButtonBox, 0, SpringLayout.WEST, contentBox);
            contentBoxSpringLayout.putConstraint(SpringLayout.SOUTH, functionButtonBox, 0, SpringLayout.NORTH, tabPane);
            contentBoxSpringLayout.putConstraint(SpringLayout.SOUTH, tabPane, 0, SpringLayout.SOUTH, contentBox);
            contentBoxSpringLayout.putConstraint(SpringLayout.WEST, tabPane, 0, SpringLayout.WEST, contentBox);
            contentBoxSpringLayout.putConstraint(SpringLayout.EAST, tabPane, 0, SpringLayout.EAST, contentBox);

            return contentBox;
        }

        /**
         * Gathers the edited rows of both tables into one list, so verify sees database and
         * cluster parameters together, for example max_connections beside max_wal_senders.
         */
        public void confirm() {
            final List<RWClusterParam> setParams = new ArrayList<>();
            for (ParamsTable paramsTable : paramsTables) {
                ParamsTableModel model = (ParamsTableModel) paramsTable.getModel();
                setParams.addAll(model.convertDataToParams());
            }
            // With no rows in either table nothing is sent and an error is shown.
            if (setParams.isEmpty()) {
                KDialog.error(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NOT_ADD_PARAMS"));
                return;
            }

            // verify stops at the first failing parameter, so only one error message is shown at a
            // time.
            ManagerResult result = verify(this.clusterInfo.getClusterId(), setParams);
            if (!result.isSuccess()) {
                KDialog.error(KConsoleGUI.mainFrame, result.getMsg());
                return;
            }

            // Only rows whose getIsRestart() is exactly 1 count as needing a restart; any other
            // value is treated as a plain set.
            List<RWClusterParam> restartParams = setParams.stream()
                    .filter(p -> p.getIsRestart() == 1)
                    .collect(Collectors.toList());

            if (!restartParams.isEmpty()) {
                // The first callback only writes the values; the second writes them and then
                // restarts the cluster. The list passed to open holds just the parameters that
                // need a restart.
                new SetParamsConfirmDialog(obj -> {
                    execSetParams(setParams, o -> successTipBeforeCloseDialog());
                }, ojb -> {
                    // The restart worker is created inside the set worker's success callback, so a
                    // restart never starts unless the set step succeeded.
                    execSetParams(setParams, o -> {
                        RWClusterRestartActionWorker worker = new RWClusterRestartActionWorker(this.clusterInfo);
                        worker.setChangeLoading(this::changeLoading);
                        worker.setSuccessCallback(object -> {
                            // The success object is cast to a result carrying the refreshed
                            // cluster info, which is handed to onRestartSuccess after the success
                            // message closes the dialog.
                            ManagerDataResult<RWClusterInfo> result1 = (ManagerDataResult<RWClusterInfo>) object;
                            successTipBeforeCloseDialog();
                            if (onRestartSuccess != null) {
                                onRestartSuccess.accept(result1.getData());
                            }
                        });
                        worker.setErrorCallback(result1 -> KDialog.error(KConsoleGUI.mainFrame, result1.getMsg()));
                        worker.execute();
                    });
                }).open(restartParams);
            } else {
                // Without restart parameters, the values are written straight away and the dialog
                // closes on success.
                execSetParams(setParams, o -> successTipBeforeCloseDialog());
            }
        }

        /**
         * Runs the set worker for the panel's cluster id; the caller's callback fires only on
         * success, and no error callback is attached here.
         */
        private void execSetParams(List<RWClusterParam> setParams, Consumer<Object> onSuccess) {
            RWClusterSetParamValueActionWorker worker = new RWClusterSetParamValueActionWorker(clusterInfo.getClusterId(), setParams);
            worker.setChangeLoading(this::changeLoading);
            worker.setSuccessCallback(onSuccess::accept);
            worker.execute();
        }

        /**
         * Returns true if any part of value matches rule, since Matcher.find is used. An
         * unanchored rule such as \d+ accepts "12abc", while ^\d+$ rejects it. Pattern.compile
         * throws on a null or malformed rule.
         */
        private boolean isRegex(String rule,String value) {
            Pattern p = Pattern.compile (rule);
            Matcher matcher = p.matcher(value);
            if( !matcher.find( )) {
                return false;
            }else {
                return true;
            }
        }

        /**
         * Passes unless the batch is one that isSynchronousNodes recognises and
         * getSynchronousParam returns a parameter.
         */
        private boolean validateSynchronousNodes(List<RWClusterParam> params) {
            if (RWClusterSetParamValueActionWorker.isSynchronousNodes(params)) {
                RWClusterParam synchronousParam = RWClusterSetParamValueActionWorker.getSynchronousParam(params);
                if (synchronousParam != null) {
                    // Then the synchronous parameter's value must be exactly "custom"; any other
                    // value fails.
                    return "custom".equals(synchronousParam.getDefaultValue());
                }
            }
            return true;
        }

        /**
         * Checks each parameter in list order and returns the first error as a systemError result;
         * the synchronous node check runs only after every parameter has passed.
         */
        private ManagerResult verify(String clusterId, List<RWClusterParam> params) {
            HaManager haManager = SpringUtils.getBean(HaManager.class);
            for (RWClusterParam param : params) {


                // Blank or whitespace-only values are rejected before the regex, so isRegex never
                // sees them.
                if (StringUtils.isBlank(param.getDefaultValue())){
                    return ManagerResult.systemError(String.format("%s%s", param.getParamName(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM_NOT_NULL")));
                }
                // The error message appends the parameter's range text to its name.
                if (!isRegex(param.getRule(), param.getDefaultValue())){
                    return ManagerResult.systemError(String.format("%s%s%s", param.getParamName(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.EFFECTIVE_RANGE"), param.getRange()));
                }

                // Set to true when the value goes over the limit for its unit; a true value
                // produces the valid range error.
                boolean isParamValid = false;
                if ("autovacuum_naptime".equals(param.getParamName())) {
                    if(param.getDefaultValue().contains("min")){
                        // The number before "min" is compared with 35791: "40000min" gives 40000
                        // and fails, "10min" gives 10 and passes. A value that is not an integer
                        // once the suffix is cut makes parseInt throw NumberFormatException, which
                        // verify does not catch.
                        if(Integer.parseInt(param.getDefaultValue().trim().substring(0,param.getDefaultValue().trim().indexOf("min"))) > 35791){
                            isParamValid = true;
                        }
                    }else if(param.getDefaultValue().contains("s")){
                        if(Integer.parseInt(param.getDefaultValue().trim().substring(0,param.getDefaultValue().trim().indexOf("s"))) > 2147483){
                            isParamValid = true;
                        }
                    }else {
                        if(Integer.parseInt(param.getDefaultValue().trim()) > 2147483){
                            isParamValid = true;
                        }
                    }
                }
                // Same pattern with different limits: "3000s" gives 3000, which is over 2147 and
                // fails, while a bare "5000" is compared with 2147483 and passes.
                if ("deadlock_timeout".equals(param.getParamName())) {
                    if(param.getDefaultValue().contains("min")){
                        if(Integer.parseInt(param.getDefaultValue().trim().substring(0,param.getDefaultValue().trim().indexOf("ms"))) > 2147483){
                            isParamValid = true;
                        }
                    }else if(param.getDefaultValue().contains("s")){
                        if(Integer.parseInt(param.getDefaultValue().trim().substring(0,param.getDefaultValue().trim().indexOf("s"))) > 2147){
                            isParamValid = true;
                        }
                    }else {
                        if(Integer.parseInt(param.getDefaultValue().trim()) > 2147483){
                            isParamValid = true;
                        }
                    }
                }
                if (isParamValid){
                    return ManagerResult.systemError(String.format("%s[%s]%s", KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM"), param.getParamName(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.VALID_RANGE")));
                }

                // A new value below the current value read from the remote database is rejected:
                // current 100, new 50 fails. If the remote read fails or returns null, this check
                // is skipped.
                if ("max_connections".equals(param.getParamName()) || "max_wal_senders".equals(param.getParamName())) {
                    ManagerDataResult<String> dbResult = haManager.getRemoteDatabaseParam(clusterId, param.getParamName());
                    if (dbResult.isSuccess() && (null != dbResult.getData()) &&
                            (Integer.parseInt(param.getDefaultValue().trim()) < Integer.parseInt(dbResult.getData().trim()))) {
                        return ManagerResult.systemError(String.format("%s[%s]%s", KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM"), param.getParamName(), KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.NOT_LESS_THAN_NOW")));
                    }
                }

                // Within the same batch, max_connections may not be lower than max_wal_senders.
                // Only the first max_wal_senders row is compared: 10 against 20 fails.
                if ("max_connections".equals(param.getParamName())){
                    List<RWClusterParam> maxWalSenders = params.stream().filter(p -> p.getParamName().equals("max_wal_senders")).collect(Collectors.toList());
                    if ((!maxWalSenders.isEmpty()) &&
                            (Integer.parseInt(param.getDefaultValue().trim()) < Integer.parseInt(maxWalSenders.get(0).getDefaultValue().trim()))){
                        return ManagerResult.systemError(String.format("%s%s", KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM"),KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.MAX_CONNECTION_MORE_THAN_MAX_WAL_SENDERS")));
                    }
                }

                // For repmgr.conf parameters, setting the value the cluster already has is
                // rejected. sync_nodes, async_nodes and potential_nodes are exempt and may be
                // resubmitted unchanged.
                if (param.getConfigFile().equals("repmgr.conf")){
                    ManagerDataResult<String> clusterParamValue = haManager.getRemoteClusterParam(clusterId, param.getParamName());
                    if (clusterParamValue.isSuccess() && (null != clusterParamValue.getData() )
                            && param.getDefaultValue().equals(clusterParamValue.getData())
                            && !param.getParamName().equals("sync_nodes")
                            && !param.getParamName().equals("async_nodes")
                            && !param.getParamName().equals("potential_nodes")){
                        return ManagerResult.systemError( String.format("%s[%s]%s%s", KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.PARAM") ,param.getParamName(),KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.ALREADY_BE"),clusterParamValue.getData()));
                    }
                }
            }
            // Runs over the whole list, because the synchronous node check needs to see several
            // parameters at once.
            if (!validateSynchronousNodes(params)) {
                return ManagerResult.systemError(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER_CHANGE_PARAMS.CUSTOM_INVALID_NODES"));
            }
            return ManagerResult.success();
        }

        /**
         * Must run before the dialog is shown; it sets the cluster used by verify and the workers,
         * and adds a click listener to the panel on each call.
         */
        public void init(RWClusterInfo clusterInfo) {
            this.clusterInfo = clusterInfo;
            // Clicking the panel cancels the table cell editor
            this.addMouseListener(new MouseListener());
            // Empties both tables so each opening starts with no rows. Rows are removed from index
            // 0 until none are left.
            paramsTables.forEach(paramsTable -> {
                DefaultTableModel model = (DefaultTableModel) paramsTable.getModel();
                while (model.getRowCount() > 0) {
                    model.removeRow(0);
                }
            });
            refreshAddButton();
        }

        /**
         * Builds the database tab at index 0 and the cluster tab at index 1; the change listener
         * relies on that order to pick currentTable.
         */
        private JTabbedPane createClusterParamsTable() {
            JTabbedPane paramsTabbedpane = new KTabbedPane();

            ParamsTableModel dbParamsTableModel = new ParamsTableModel(ParamsTypeEnum.DBPARAM);
            ParamsTable dbParamsTable = new ParamsTable(dbParamsTableModel, ParamsTypeEnum.DBPARAM);
            JScrollPane dbParamsTableScrollPane = new JScrollPane(dbParamsTable);
            // Clicks on the empty area below a table reach the scroll pane, so it also gets a
            // listener that ends any cell edit.
            dbParamsTableScrollPane.addMouseListener(new MouseListener());
            dbParamsTableScrollPane.setBorder(null);
            dbParamsTableScrollPane.setOpaque(false);
            dbParamsTableScrollPane.getViewport().setOpaque(false);

            ParamsTableModel clusterparamsTableModel = new ParamsTableModel(ParamsTypeEnum.CLUSTERPARM);
            ParamsTable clusterParamsTable = new ParamsTable(clusterparamsTableModel, ParamsTypeEnum.CLUSTERPARM);
            JScrollPane clusterParamsTableScrollPane = new JScrollPane(clusterParamsTable);
            clusterParamsTableScrollPane.addMouseListener(new MouseListener());
            clusterParamsTableScrollPane.setBorder(null);
            clusterParamsTableScrollPane.setOpaque(false);
            clusterParamsTableScrollPane.getViewport().setOpaque(false);

            paramsTabbedpane.addTab(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DB_INFO"), dbParamsTableScrollPane);
            paramsTabbedpane.addTab(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CLUSTER_PARAMS"), clusterParamsTableScrollPane);

            // The list order matches the tab order, and confirm collects rows in this order.
            paramsTables.add(dbParamsTable);
            paramsTables.add(clusterParamsTable);
            currentTable = dbParamsTable;

            // Fires on every tab switch, so the buttons and setSelectParamValue always act on the
            // visible table.
            paramsTabbedpane.addChangeListener(e -> {
                currentTable = paramsTabbedpane.getSelectedIndex() == 0 ? dbParamsTable : clusterParamsTable;
                refreshAddButton();
            });

            // Clicking the tabbed pane cancels the table cell editor
            paramsTabbedpane.addMouseListener(new MouseListener());

            return paramsTabbedpane;
        }

        private Box createFunctionButtonBox() {
            Box functionButtonBox = Box.createHorizontalBox();
            // The width of 0 leaves the horizontal size to the layout constraints; 120 is the
            // preferred height of the button row.
            functionButtonBox.setPreferredSize(new Dimension(0, 120));
            KButton addButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ADD"));
            this.addButton = addButton;
            // Adds a row holding the table's index parameter name, an empty value and that
            // parameter's range text; the value is filled in by the user or by the search button.
            addButton.onClick(e -> {
                ParamsTableModel model = getCurrentTableModel();
                model.addRow(new Object[]{currentTable.getIndexParam().getParamName(),
                        "",
                        currentTable.getIndexParam().getRange()});
                // The add button is disabled once the count returned by getParamNames(null, "")
                // equals the number of parameters the model knows.
                if (model.getParamNames(null,"").size()  == model.getParams().size()){
                    addButton.setEnabled(false);
                }
            });
            KButton delButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DELETE"));
            // With no row selected (-1) nothing is removed, but the add button state is still
            // rechecked.
            delButton.onClick(e -> {
                ParamsTableModel model = getCurrentTableModel();
                int selectRow;
                if ((selectRow = currentTable.getSelectedRow())!= -1) {
                    model.removeRow(selectRow);
                }
                // Add is enabled again once the count drops below the number of parameters.
                if (model.getParamNames(null,"").size()  < model.getParams().size()){
                    addButton.setEnabled(true);
                }
            });

            KButton searchButton = new KButton(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.SEARCH_NEW_VAL"));
            // Fetches the live value of the selected row's parameter from the cluster; with no
            // selection the click does nothing.
            searchButton.onClick(e -> {
                ParamsTableModel model = getCurrentTableModel();
                int selectRow;
                if ((selectRow = currentTable.getSelectedRow()) != -1) {
                    String paramName = (String)model.getValueAt(selectRow,0);
                    // The parameter is found by the name in column 0; get(0) throws if no
                    // parameter in the table has that name.
                    RWClusterParam selectParam = currentTable.getParams().stream().filter(param -> param.getParamName().equals(paramName)).collect(Collectors.toList()).get(0);
                    RWClusterGetParamValueActionWorker worker = new RWClusterGetParamValueActionWorker(this.clusterInfo.getClusterId(), selectParam);
                    worker.setChangeLoading(this::changeLoading);
                    // Runs when the worker succeeds; it stores the fetched value on the parameter
                    // object and writes it into the table.
                    worker.setSuccessCallback(result -> {
                        ManagerDataResult<String> dataResult = (ManagerDataResult<String>) result;
                        selectParam.setDefaultValue(dataResult.getData());
                        this.setSelectParamValue(selectParam);
                    });
                    worker.execute();
                }
            });

            functionButtonBox.add(addButton);
            functionButtonBox.add(Box.createHorizontalStrut(5));
            functionButtonBox.add(delButton);
            functionButtonBox.add(Box.createHorizontalStrut(5));
            functionButtonBox.add(searchButton);
            return functionButtonBox;
        }

        /**
         * Writes into column 1 of the row selected in the current table when this runs, not
         * necessarily the row that was selected when the fetch started.
         */
        public void setSelectParamValue(RWClusterParam param) {
            ParamsTableModel model = getCurrentTableModel();
            model.setValueAt(param.getDefaultValue(), currentTable.getSelectedRow(), 1);
        }

        public ParamsTableModel getCurrentTableModel(){
            return (ParamsTableModel) currentTable.getModel();
        }

        private void refreshAddButton() {
            ParamsTableModel model = getCurrentTableModel();
            addButton.setEnabled(model.getParamNames(null,"").size() < model.getParams().size());
        }
    }

    /**
     * Shared click handler for the panel, the tab pane and both scroll panes.
     */
    class MouseListener extends MouseAdapter{
        @Override
        public void mouseClicked(MouseEvent e) {
            // Cancels editing on whichever table is current, so a half-typed cell is not left open
            // when the user clicks elsewhere.
            currentTable.cancelEditor();
        }
    }

    /**
     * Resets the panel for the given cluster before showing the dialog; mainPanel must already
     * exist, which initContentComponent ensures.
     */
    public void open(RWClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
        this.mainPanel.init(clusterInfo);
        super.openDialog();
    }

    /**
     * Shows the success message on the main frame and then closes this dialog; both the set path
     * and the restart path end here.
     */
    public void successTipBeforeCloseDialog() {
        KDialog.success(KConsoleGUI.mainFrame, KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHANGE_PARAMS_SUCCESS"));
        this.closeDialog();
    }
}
