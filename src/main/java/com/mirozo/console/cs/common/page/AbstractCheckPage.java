/*
 * Runs a set of checks on a background thread and shows the results as grouped items in the main
 * panel, with a combo box in the header that filters what is displayed. doCheck swaps in an
 * indeterminate progress bar and calls the subclass's check(). It stores the full result in
 * checkGroups and shows a filtered copy; changing the filter re-filters that stored result without
 * re-running any checks. The pass flag read by verification(), and the next button's enabled
 * state, both depend on whether any item has ERROR status. The check footer action finds the next
 * button by its position, so getActions must keep next at index 1.
 */
package com.mirozo.console.cs.common.page;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;
import com.mirozo.console.cbb.rwcluster.manage.enums.CheckStatusEnum;
import com.mirozo.console.cs.common.check.CheckGroup;
import com.mirozo.console.cs.common.check.CheckItemListPanel;
import com.mirozo.console.cs.common.check.CheckPanelOptions;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.enums.CheckItemShowEnum;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.console.cs.dbca.ui.widgets.KFieldOptions;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.combobox.KComboBoxOption;
import com.mirozo.swing.form.input.KFormItemComboBox;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.springframework.beans.BeanUtils;

public abstract class AbstractCheckPage extends AbstractActionPage {
    private static int PAGE_PADDING = 5;

    /**
     * 校验分组
     */
    private List<CheckGroup> checkGroups = new ArrayList<>();
    /**
     * 展示类型
     */
    private CheckItemShowEnum showType = CheckItemShowEnum.ALL;
    /**
     * 是否通过校验
     */
    private boolean isCheckPass = false;
    /**
     * 主要内容
     */
    private JComponent mainContent;

    /**
     * Places a fixed header row above a titled main panel that fills the rest of the height; the
     * main panel stays empty until doCheck or a filter change fills it.
     */
    public AbstractCheckPage() {
        setLayout(new SpringLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(PAGE_PADDING, PAGE_PADDING, PAGE_PADDING,
            PAGE_PADDING));

        // 顶部按钮
        JComponent headContent = createHeadButtons();

        // 主要内容
        mainContent = new JPanel(new BorderLayout());
        mainContent.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TEXT.CHECK_PROJECT")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        mainContent.setOpaque(false);

        SpringLayoutUtils.topFixedAndBottomAdapt(this, headContent, mainContent, 5);
    }

    /**
     * Returns the groups to display; it is called from the worker thread started by doCheck, and
     * it must not return null because getAllCheckItems iterates the result directly.
     */
    protected abstract List<CheckGroup> check();

    /**
     * 执行修复操作，默认无操作
     */
    protected void fix(CheckGroup checkGroup, CheckItem checkItem) {}

    private JComponent createHeadButtons() {
        JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT));
        container.setOpaque(false);
        // 检查状态选择
        KFormItemComboBox formItemComboBox = new KFormItemComboBox(CheckItemShowEnum.ALL.name(),
            KFieldOptions.toComboBoxOptions(CheckItemShowEnum.values()));
        // Rebuilds the view from the last stored checkGroups; before any check has run that list
        // is empty, so an empty result panel is shown.
        formItemComboBox.onChangeValue(changeValue -> {
            KComboBoxOption option = (KComboBoxOption) changeValue;
            showType = CheckItemShowEnum.valueOf(option.getId());
            List<CheckGroup> newCheckGroups = filterCheckGroups(checkGroups);
            showCheckTree(newCheckGroups);
        });
        container.add(formItemComboBox.getComponent());
        return container;
    }

    /**
     * 根据需求过滤信息；
     */
    private List<CheckItem> filterFun(List<CheckItem> checkItems, Predicate<CheckItem> predicate) {
        return checkItems.stream().filter(predicate).collect(Collectors.toList());
    }

    /**
     * Returns copies of the groups so the stored results stay complete for later filter changes.
     * BeanUtils.copyProperties copies property references, and setCheckItems then replaces the
     * copy's item list instead of editing the shared one. ALL passes items through unchanged,
     * ERROR keeps only ERROR items, and ERROR_WARNING drops SUCCESS items. For example, a group
     * holding one SUCCESS and one ERROR item shows only the ERROR item under either filter.
     */
    private List<CheckGroup> filterCheckGroups(List<CheckGroup> checkGroups) {
        if (checkGroups == null || checkGroups.isEmpty()) {
            return Collections.emptyList();
        }
        return checkGroups.stream().map(g -> {
            CheckGroup group = new CheckGroup();
            BeanUtils.copyProperties(g, group);
            if (CheckItemShowEnum.ERROR.equals(showType)) {
                group.setCheckItems(filterFun(group.getCheckItems(),
                        checkItem -> checkItem.getCheckStatus().equals(CheckStatusEnum.ERROR)));
            }
            if (CheckItemShowEnum.ERROR_WARNING.equals(showType)) {
                group.setCheckItems(filterFun(group.getCheckItems(),
                        checkItem -> !checkItem.getCheckStatus().equals(CheckStatusEnum.SUCCESS)));
            }
            return group;
        }).collect(Collectors.toList());
    }

    /**
     * 校验是否通过
     *
     * @param checkItems 校验项；
     * @return 是否通过
     */
    private boolean checkPass(List<CheckItem> checkItems) {
        // Only ERROR blocks a pass, so items in any other non-success status still pass; an empty
        // list also passes, since noneMatch is true when there are no elements.
        return checkItems.stream().noneMatch(
                checkItem -> checkItem.getCheckStatus().equals(CheckStatusEnum.ERROR));
    }

    /**
     * Replaces whatever the main panel holds with a new list panel and routes each item's fix
     * action to fix(); revalidate and repaint are needed because the children change after layout.
     */
    private void showCheckTree(List<CheckGroup> checkGroups) {
        CheckPanelOptions options = new CheckPanelOptions();
        options.setItemLabelWidth(250);
        options.setOnFixItem(this::fix);
        CheckItemListPanel checkItemList = new CheckItemListPanel(options);
        checkItemList.setCheckGroups(checkGroups);

        mainContent.removeAll();
        mainContent.add(checkItemList);

        mainContent.revalidate();
        mainContent.repaint();
    }

    private void showCheckProgress() {
        JPanel container = new JPanel(new SpringLayout());
        container.setOpaque(false);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(200, 20));
        progressBar.setIndeterminate(true);
        progressBar.setString(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.CHECKING"));
        progressBar.setStringPainted(true);
        container.add(progressBar);

        SpringLayout sl = (SpringLayout) container.getLayout();
        sl.putConstraint(SpringLayout.HORIZONTAL_CENTER, progressBar, 0,
                SpringLayout.HORIZONTAL_CENTER, container);
        // Centres the bar horizontally and puts its bottom edge on the panel's vertical centre.
        sl.putConstraint(SpringLayout.SOUTH, progressBar, 0, SpringLayout.VERTICAL_CENTER,
                container);

        mainContent.removeAll();
        mainContent.add(container);

        mainContent.revalidate();
        mainContent.repaint();
    }

    /**
     * Flattens every group's items, unfiltered, so the pass result ignores the current display
     * filter.
     */
    private List<CheckItem> getAllCheckItems(List<CheckGroup> checkGroups) {
        List<CheckItem> allCheckItems = new ArrayList<>();
        checkGroups.forEach(group -> allCheckItems.addAll(group.getCheckItems()));
        return allCheckItems;
    }

    public void doCheck(JButton nextBtn) {
        // 展示校验进度
        showCheckProgress();
        // 异步校验
        new Thread(() -> {
            // 校验
            List<CheckGroup> result = check();
            SwingUtilities.invokeLater(() -> {
                checkGroups = result;
                // 过滤后的校验组
                List<CheckGroup> newCheckGroups = filterCheckGroups(checkGroups);
                // 展示校验信息
                showCheckTree(newCheckGroups);
                // 校验结果
                List<CheckItem> checkItems = getAllCheckItems(checkGroups);
                // When check() yields no items at all, neither the button nor isCheckPass is touched,
                // so both keep their earlier values.
                if (!checkItems.isEmpty()) {
                    boolean isPass = checkPass(checkItems);
                    nextBtn.setEnabled(isPass);
                    isCheckPass = isPass;
                }
            });
        }).start();
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.CHECK_PARAMS");
    }

    @Override
    public boolean verification() {
        return isCheckPass;
    }

    @Override
    protected void initData() {
        // Clears the pass flag, so verification() fails until a later check passes.
        this.isCheckPass = false;
    }

    protected FooterAction createCheckAction() {
        return new FooterAction(FooterButtons.createCheckButton(), router -> {
            // Index 1 is the next button because getActions lists pre, next, check and cancel in
            // that order.
            JButton nextBtn = (JButton) router.getFooterItems().get(1);
            doCheck(nextBtn);
        });
    }

    @Override
    public List<FooterAction> getActions() {
        // createNextAction receives the pass flag's value at the moment the actions are built;
        // later results reach the button directly through doCheck.
        FooterAction[] actions = {createPreAction(), createNextAction(isCheckPass),
                createCheckAction(), createCancelAction()};
        return Arrays.asList(actions);
    }
}
