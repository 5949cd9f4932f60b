/*
 * Form input that shows a variable list of rows, each holding a combo box of saved repository
 * nodes and, for SSH connections, a password field. Its value is a List of RepoNode built from
 * those rows. The first row carries an add button and later rows a delete button; rowIndex counts
 * the rows, and rowItems keeps their inputs in the same order as the container's children. Height
 * changes are applied to the ancestor four levels up and also sent through onChange as pixel
 * deltas. A combo selection sends the current node list through the same consumer. Options load on
 * a background thread and are then pushed into every row.
 */
package com.mirozo.console.cs.sysrman.repo;

import com.mirozo.console.cbb.common.deploy.enums.ConnectTypeEnum;
import com.mirozo.console.cbb.common.utils.PathUtils;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.sysrman.SysrmanRepoNodeManager;
import com.mirozo.console.cbb.sysrman.model.RepoNode;
import com.mirozo.console.cbb.sysrman.persistence.RepoNodePersistenceObject;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.button.KIconButton;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.KFormItemInput;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.textfield.KPasswordField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class KFormItemRepoNodes implements KFormItemInput {
    private JPanel container;
    /**
     * Row height in pixels; together with ITEM_GAP it is the unit for every height delta reported
     * through onChange.
     */
    private int ITEM_HEIGHT = 25;
    private int ICON_WIDTH = 20;
    private int ITEM_GAP = 10;
    /**
     * Count of rows currently present. createRowComp increments it, and removals use rowIndex - 1
     * as the container index of the last row.
     */
    private int rowIndex = 0;

    private ConnectTypeEnum connectType;
    /**
     * Parallel to the container's children: entry i holds the inputs of the row component at index
     * i.
     */
    private List<RowItem> rowItems = new ArrayList<>();
    /**
     * Starts empty and is replaced wholesale by loadData; rows created later copy whatever list is
     * here at creation time.
     */
    private List<KComboBoxOption> options = new ArrayList<>();
    /**
     * Receives Integer height deltas from row changes and List of RepoNode values from combo
     * selections, so consumers must check the type.
     */
    private Consumer<Object> onChange;
    private int loadSeq = 0;

    public KFormItemRepoNodes(ConnectTypeEnum connectType, String repoDir) {
        this.container = new JPanel(new SpringLayout());
        this.container.setOpaque(false);
        reload(connectType, repoDir);
    }

    /**
     * Rebuilds the rows for a new connect type and repository directory. On the first call there
     * are no rows, so only the first row is added. Later calls first remove every row.
     */
    public void reload(ConnectTypeEnum connectType, String repoDir) {
        this.connectType = connectType;
        if (rowItems.size() > 0) {
            // Assumes the container is nested four levels below the form row whose preferred
            // height is adjusted.
            Container formRow = container.getParent().getParent().getParent().getParent();
            int height = formRow.getPreferredSize().height;
            // Rows are removed from last to first. Each removal of a row other than the first
            // reports -35 (25 + 10), and the final removal reports -40 (25 + 15), which mirrors the
            // amounts reported for the rows. Because height is read once before the loop, each
            // setPreferredSize is relative to the starting height.
            while (rowIndex > 0) {
                container.remove(rowIndex - 1);
                rowItems.remove(rowIndex - 1);
                rowIndex--;
                if (rowIndex >= 1) {
                    formRow.setPreferredSize(new Dimension(0, height - (ITEM_HEIGHT + ITEM_GAP)));
                    if (onChange != null) {
                        onChange.accept(-(ITEM_HEIGHT + ITEM_GAP));
                    }
                } else {
                    formRow.setPreferredSize(new Dimension(0, height - ITEM_HEIGHT));
                    if (onChange != null) {
                        onChange.accept(-(ITEM_HEIGHT + 15));
                    }
                }
            }
            // The new first row gets the add button and no top gap, and createRowComp brings
            // rowIndex back to 1.
            SpringLayoutUtils.addVerticalItem(container, createRowComp(true), 0);
            loadData(connectType.getValue(), repoDir);
            // Resets both sizes to one row plus 15 px, that is 25 + 15 = 40, and reports +40. This
            // absolute size overrides what the loop set.
            container.setPreferredSize(new Dimension(0, ITEM_HEIGHT + 15));
            formRow.setPreferredSize(new Dimension(0, ITEM_HEIGHT + 15));
            if (onChange != null) {
                onChange.accept(ITEM_HEIGHT + 15);
            }
            formRow.revalidate();
            formRow.repaint();
        } else {
            // First build: only the container itself is revalidated, since no form-row sizing has
            // happened yet.
            SpringLayoutUtils.addVerticalItem(container, createRowComp(true), 0);
            loadData(connectType.getValue(), repoDir);
            container.revalidate();
            container.repaint();
        }
    }

    private KFormItemComboBox createComboBox() {
        KFormItemComboBox comboBox = new KFormItemComboBox();
        comboBox.setOptions("", options);

        // Only a selection with a non-blank id is reported. The placeholder that loadData puts
        // first has an empty id, so choosing it sends nothing.
        comboBox.onChangeValue(obj -> {
            KComboBoxOption option = (KComboBoxOption) obj;
            if (option != null && StringUtils.isNotBlank(option.getId())
                    && onChange != null) {
                onChange.accept(getRepoNodes());
            }
        });
        return comboBox;
    }

    /**
     * The add variant appends a row with a 10 px gap, grows the form row by 35 px and reports +35.
     * The delete variant removes the clicked row together with its RowItem, ties the next row to
     * the one above it, reports -35, and shrinks the form row by the same amount.
     */
    private KIconButton createIconButton(boolean isAdd) {
        KIconButton button = new KIconButton(isAdd ? Icons.getActionAdd(ICON_WIDTH, ICON_WIDTH)
                : Icons.getDelete(ICON_WIDTH, ICON_WIDTH),
                e -> {
                    Container formRow = container.getParent().getParent().getParent().getParent();
                    int height = formRow.getPreferredSize().height;
                    if (isAdd) {
                        // createRowComp increments rowIndex and registers the RowItem, so count
                        // and list stay aligned with the container.
                        SpringLayoutUtils.addVerticalItem(container, createRowComp(false), ITEM_GAP);
                        formRow.setPreferredSize(new Dimension(0, height + ITEM_HEIGHT + ITEM_GAP));
                        if (onChange != null) {
                            onChange.accept(ITEM_HEIGHT + ITEM_GAP);
                        }
                    } else {
                        Component row = (Component) e.getSource();
                        while (row.getParent() != container) {
                            row = row.getParent();
                        }
                        int index = container.getComponentZOrder(row);
                        // The first row holds the add button, so index is at least 1 here.
                        SpringLayoutUtils.removeVerticalItem(container, index, ITEM_GAP);
                        rowItems.remove(index);
                        if (onChange != null) {
                            onChange.accept(-(ITEM_HEIGHT + ITEM_GAP));
                        }
                        rowIndex--;
                        formRow.setPreferredSize(new Dimension(0, height - (ITEM_HEIGHT + ITEM_GAP)));
                    }
                    formRow.revalidate();
                    formRow.repaint();
                });
        return button;
    }

    /**
     * Pins the label to the left edge and stretches the field from 5 px past the label to the
     * right edge, both at full height. The panel is returned for placement and the field for
     * reading the password later.
     */
    private Pair<JPanel, KPasswordField> createPasswordPanel() {
        JPanel passwordPanel = new JPanel(new SpringLayout());
        passwordPanel.setOpaque(false);

        JLabel userPasswordLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_PASSWORD:"));
        KPasswordField passwordFiled = new KPasswordField();

        passwordPanel.add(userPasswordLabel);
        passwordPanel.add(passwordFiled);

        SpringLayout sl = (SpringLayout) passwordPanel.getLayout();
        sl.putConstraint(SpringLayout.WEST, userPasswordLabel, 0, SpringLayout.WEST, passwordPanel);
        sl.putConstraint(SpringLayout.NORTH, userPasswordLabel, 0, SpringLayout.NORTH, passwordPanel);
        sl.putConstraint(SpringLayout.SOUTH, userPasswordLabel, 0, SpringLayout.SOUTH, passwordPanel);

        sl.putConstraint(SpringLayout.WEST, passwordFiled, 5, SpringLayout.EAST, userPasswordLabel);
        sl.putConstraint(SpringLayout.EAST, passwordFiled, 0, SpringLayout.EAST, passwordPanel);
        sl.putConstraint(SpringLayout.NORTH, passwordFiled, 0, SpringLayout.NORTH, passwordPanel);
        sl.putConstraint(SpringLayout.SOUTH, passwordFiled, 0, SpringLayout.SOUTH, passwordPanel);
        return Pair.of(passwordPanel, passwordFiled);
    }

    /**
     * rowIndex is incremented before anything is built, so the count already includes this row.
     * The combo box spans from the left edge to 10 px before either the password panel (SSH) or
     * the button. The 200 px password panel sits 5 px before the right-aligned button.
     */
    private JComponent createRowComp(boolean isAdd) {
        boolean isSSH = ConnectTypeEnum.SSH.equals(connectType);
        rowIndex++;
        JPanel rowComp = new JPanel(new SpringLayout());
        rowComp.setOpaque(false);
        rowComp.setPreferredSize(new Dimension(0, ITEM_HEIGHT));

        KFormItemComboBox comboBox = createComboBox();
        Pair<JPanel, KPasswordField> pair = createPasswordPanel();
        JPanel passwordPanel = pair.getLeft();
        passwordPanel.setPreferredSize(new Dimension(200, 0));
        KIconButton button = createIconButton(isAdd);

        // The RowItem is registered even when the password panel is not added, so non-SSH rows
        // still carry a password field.
        rowItems.add(new RowItem(comboBox, pair.getRight()));

        JComponent comboBoxComp = comboBox.getComponent();
        rowComp.add(comboBoxComp);
        if (isSSH) {
            rowComp.add(passwordPanel);
        }
        rowComp.add(button);

        SpringLayout sl = (SpringLayout) rowComp.getLayout();
        sl.putConstraint(SpringLayout.WEST, comboBoxComp, 0, SpringLayout.WEST, rowComp);
        sl.putConstraint(SpringLayout.NORTH, comboBoxComp, 0, SpringLayout.NORTH, rowComp);
        sl.putConstraint(SpringLayout.SOUTH, comboBoxComp, 0, SpringLayout.SOUTH, rowComp);
        if (!isSSH) {
            sl.putConstraint(SpringLayout.EAST, comboBoxComp, -10, SpringLayout.WEST, button);
        } else {
            sl.putConstraint(SpringLayout.EAST, comboBoxComp, -10, SpringLayout.WEST, passwordPanel);
            sl.putConstraint(SpringLayout.EAST, passwordPanel, -5, SpringLayout.WEST, button);
            sl.putConstraint(SpringLayout.NORTH, passwordPanel, 0, SpringLayout.NORTH, rowComp);
            sl.putConstraint(SpringLayout.SOUTH, passwordPanel, 0, SpringLayout.SOUTH, rowComp);
        }

        sl.putConstraint(SpringLayout.EAST, button, 0, SpringLayout.EAST, rowComp);
        sl.putConstraint(SpringLayout.NORTH, button, 0, SpringLayout.NORTH, rowComp);
        sl.putConstraint(SpringLayout.SOUTH, button, 0, SpringLayout.SOUTH, rowComp);

        return rowComp;
    }

    /**
     * Builds one RepoNode per row, carrying the current connect type, the typed password, and the
     * host and port of the selected saved node. Rows with neither a host nor a password are
     * dropped. For example, one selected row plus one untouched row yields a list of one.
     */
    private List<RepoNode> getRepoNodes() {
        return rowItems.stream().map(item -> {
            String id = (String) item.getComboBox().getValue();
            String password = item.getPasswordField().getText();
            RepoNode repoNode = new RepoNode();
            repoNode.setConnectType(this.connectType);
            repoNode.setPassword(password);
            RepoNodePersistenceObject node = findNodeById(id);
            if (node != null) {
                repoNode.setHost(node.getHost());
                repoNode.setPort(node.getPort());
            }
            return repoNode;
        }).filter(node -> StringUtils.isNotBlank(node.getHost()) || StringUtils.isNotBlank(node.getPassword()))
          .collect(Collectors.toList());
    }

    /**
     * Returns null for a blank id, which covers the placeholder. Otherwise it returns the
     * RepoNodePersistenceObject attached to the first option with that id.
     */
    private RepoNodePersistenceObject findNodeById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return options.stream().filter(opt -> opt.getId().equals(id)).map(opt -> (RepoNodePersistenceObject) opt.getObject())
                .findFirst().orElse(null);
    }

    /**
     * Work runs on a new thread. It keeps saved nodes whose connect type string equals the
     * argument and whose server directory matches repoDir under PathUtils.pathComparison. It maps
     * them to options, replaces options, and resets every existing row's combo box to that list.
     */
    public void loadData(String connectType, String repoDir) {
        int seq = ++loadSeq;
        new Thread(() -> {
            SysrmanRepoNodeManager sysrmanManager = SpringUtils.getBean(SysrmanRepoNodeManager.class);
            List<RepoNodePersistenceObject> nodes = sysrmanManager
                .getRepoNodes()
                .stream()
                .filter(po -> po.getConnectType().equals(connectType) &&
                        PathUtils.pathComparison(po.getServerDir(),repoDir))
                .collect(Collectors.toList());

            List<KComboBoxOption> opts = nodes
                .stream()
                .map(this::toKComboBoxOption)
                .collect(Collectors.toList());
            // The placeholder always sits at index 0 ahead of the loaded nodes.
            opts.add(0, new KComboBoxOption("", KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.PLEASE_SELECT")));
            SwingUtilities.invokeLater(() -> {
                if (seq != loadSeq) {
                    return;
                }
                options = opts;
                rowItems.forEach(item -> item.comboBox.setOptions("", opts));
            });
        }).start();
    }

    private KComboBoxOption toKComboBoxOption(RepoNodePersistenceObject po) {
        // The label is host and port joined by a colon, e.g. host db1 and port 8890 give
        // "db1:8890". The persistence object rides along for findNodeById.
        return new KComboBoxOption(po.getId(), String.format("%s:%d", po.getHost(), po.getPort()), po);
    }

    @Override
    public Object getValue() {
        // Recomputed from the rows on every call, so it always reflects the current selections and
        // passwords.
        return getRepoNodes();
    }

    @Override
    public void setValue(Object o) {

    }

    @Override
    public void onChangeValue(Consumer<Object> consumer) {
        this.onChange = consumer;
    }

    @Override
    public void setInputEnable(boolean enable) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void focusInput() {

    }

    @Override
    public void setErrorStyle(boolean isError) {

    }

    @Override
    public JComponent getComponent() {
        return container;
    }

    /**
     * Sets the same field as onChangeValue; whichever is called last wins.
     */
    public void setOnChange(Consumer<Object> onChange) {
        this.onChange = onChange;
    }

    /**
     * Holds the two inputs of one row; the Lombok getters are what getRepoNodes reads.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public class RowItem {
        private KFormItemComboBox comboBox;
        private KPasswordField passwordField;
        public RowItem(KFormItemComboBox comboBox, KPasswordField passwordField) {
            this.comboBox = comboBox;
            this.passwordField = passwordField;
        }
    }
}
