/*
 * Lets the user browse and edit database configuration items grouped into category tabs, with an
 * All tab first and a search by name. initData loads the subclass's initial items on a background
 * thread, sorts them into categoryConfItemsMap and builds one DbParamsEditList per tab. Edits stay
 * only in each tab's list until that tab is left, a search is typed or getChangeConfItems is
 * called; then updateCategoryConfItemsMap copies that tab's changed records into
 * changedConfItemsMap, keeping the earlier changes of items a search hides. Whenever
 * a tab or search result is shown, getConfItemsByCategory overlays those changed records onto the
 * originals by name, so earlier edits reappear in other tabs.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.managefile.enums.ConfItemCategory;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.instance.widgets.DbParamsEditList;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.tabpanel.KTabbedPane;
import com.mirozo.swing.SpringLayoutUtils;
import com.mirozo.swing.loading.KLoadingPanel;
import com.mirozo.swing.textfield.KSearchTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库参数配置 抽象公共类
 *
 */

public abstract class AbstractDbConfPage extends AbstractActionPage {

    /**
     * Used as the outer border and, minus 2 px, as the gap between the search bar and the tab
     * area.
     */
    private static final int PAGE_GAP = 10;

    /**
     * 实例管理器
     */
    protected final InstanceManager instanceManager;
    /**
     * 搜索框
     */
    private KSearchTextField searchTextField;

    /**
     * 数据库参数配置分类标签页
     */
    private KTabbedPane categoryTabbedPanel;

    /**
     * 数据库参数加载面板
     */
    private KLoadingPanel loadingPanel;

    /**
     * 参数分类map
     */
    private Map<ConfItemCategory, List<ConfItem>> categoryConfItemsMap;

    /**
     * 变化的参数分类map
     */
    private Map<ConfItemCategory, List<ConfItem>> changedConfItemsMap = new HashMap<>();

    /**
     * 全部参数 tabKey
     */
    private final String ALL_TAB_KEY = KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.ALL");

    public AbstractDbConfPage() {
        this.instanceManager = SpringUtils.getBean(InstanceManager.class);
    }

    @Override
    protected void initUI() {
        setLayout(new SpringLayout());
        setBorder(BorderFactory.createEmptyBorder(PAGE_GAP, PAGE_GAP, PAGE_GAP, PAGE_GAP));
        setOpaque(false);

        JPanel searchPanel = createSearchPanel();
        categoryTabbedPanel = new KTabbedPane(JTabbedPane.LEFT, index -> onChangeConfCategory(index));
        loadingPanel = new KLoadingPanel(categoryTabbedPanel);

        SpringLayoutUtils.topFixedAndBottomAdapt(this, searchPanel, loadingPanel, PAGE_GAP - 2);
    }

    @Override
    protected void initData() {
        // Loads only once: while the map is filled, later calls keep both the tabs and the
        // recorded changes.
        if (categoryConfItemsMap == null || categoryConfItemsMap.isEmpty()) {
            loadingPanel.showLoading(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.LOADING"));
            searchTextField.setText("");
            // The work runs on a new thread while the loading overlay covers the tabs, and
            // hideLoading is its last step.
            new Thread(() -> {
                // 加载配置参数 初始配置参数作为基本数据用于还原 未保存时配置
                List<ConfItem> allConfItems = getInitConfItems();
                SwingUtilities.invokeLater(() -> {
                    // 设置分类
                    categoryConfItemsMap = initCategoryConfItemsMap(allConfItems);

                    // 加载配置分类标签
                    loadConfCategories(categoryConfItemsMap);
                    // The All tab is added first at index 0, which a JTabbedPane selects by default,
                    // so loadConfItems fills it.
                    List<ConfItem> confItems = getConfItemsByCategory(ALL_TAB_KEY);
                    // 加载配置参数
                    loadConfItems(confItems);
                    loadingPanel.hideLoading();
                });
            }).start();
        }
    }

    private Map<ConfItemCategory, List<ConfItem>> initCategoryConfItemsMap(List<ConfItem> allItems) {
        // A TreeMap with enum keys iterates in enum declaration order, and that order sets the tab
        // order in loadConfCategories, not the getSort order used below.
        Map<ConfItemCategory, List<ConfItem>> confItemsMap = new TreeMap<>();
        // 用于取出已分类的参数 减少循环中匹配参数的数量
        List<ConfItem> restConfItems = new ArrayList<>(allItems);

        List<ConfItemCategory> categories = Arrays.asList(ConfItemCategory.values());
        // 根据分类顺序先后 进行定义
        categories.sort(Comparator.comparingInt(ConfItemCategory::getSort));
        for (ConfItemCategory category : categories) {
            // Stops at OTHER, so OTHER and any category sorting after it get no matching pass, and
            // every leftover item goes to OTHER.
            if (ConfItemCategory.OTHER == category) {
                break;
            }
            List<ConfItem> categoryItems = restConfItems
                    .stream()
                    .filter(item -> {
                        String categoryName = item.getCategory();
                        // An item joins the first category, in sort order, whose English or
                        // Chinese name appears in its category text; for example, text containing
                        // two category names is claimed by the one with the lower sort and removed
                        // before the second is tried.
                        return categoryName.contains(category.getName_en()) || categoryName.contains(category.getName_zh());
                    })
                    .collect(Collectors.toList());
            confItemsMap.put(category, categoryItems);
            // Every category before OTHER gets an entry, even if its list is empty.
            restConfItems.removeAll(categoryItems);
        }
        confItemsMap.put(ConfItemCategory.OTHER, restConfItems);
        return confItemsMap;
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.DB_PARAMS_CONFIG");
    }

    /**
     * 获取初始配置信息列表
     *
     * @return 初始配置信息列表
     */
    protected abstract List<ConfItem> getInitConfItems();

    /**
     * 获取用户修改的配置信息项
     *
     * @return 修改的配置信息项
     */
    protected List<ConfItem> getChangeConfItems() {
        // Edits on the visible tab are captured only when the tab changes, so they are merged here
        // before flattening.
        int index = categoryTabbedPanel.getSelectedIndex();
        updateCategoryConfItemsMap(index);
        // Returns only the changed items, across all categories.
        return flatConfItemsMap(changedConfItemsMap);
    }

    /**
     * 创建 搜索面板
     *
     * @return 搜索面板
     */
    private JPanel createSearchPanel() {
        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        searchPanel.setOpaque(false);

        JLabel textLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.SEARCH_PARAMS") + "：");
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        searchTextField = new KSearchTextField();
        searchTextField.setPreferredSize(new Dimension(200, 25));
        // Each change of the text filters the selected tab again on the event thread.
        searchTextField.onChange(this::searchConfItem);
        searchPanel.add(textLabel);
        searchPanel.add(searchTextField);
        return searchPanel;
    }

    /**
     * 搜索过滤配置参数
     *
     * @param keyword
     */
    private void searchConfItem(String keyword) {
        // The edits on the shown items are kept before the list is filtered again.
        updateCategoryConfItemsMap(categoryTabbedPanel.getSelectedIndex());
        SwingUtilities.invokeLater(() -> {
            String categoryName = categoryTabbedPanel.getSelectedTabName();
            List<ConfItem> confItems = getConfItemsByCategory(categoryName);
            // 搜索为空时还原原配置参数项
            if (StringUtils.isBlank(keyword)) {
                loadConfItems(confItems);
            } else {
                // 搜索条件过滤
                confItems = confItems
                        .stream()
                        .filter(item -> item.getName().contains(keyword))
                        .collect(Collectors.toList());
                loadConfItems(confItems);
            }
        });
    }

    /**
     * 添加TabPanel到数据库参数配置标签页
     *
     * @param index
     * @param tabName
     */
    private void addTabPanel(int index, String tabName) {
        categoryTabbedPanel.addTab(tabName, null, new DbParamsEditList(), tabName);
        // The tooltip also serves as the category key: updateCategoryConfItemsMap reads it back to
        // find the category.
        categoryTabbedPanel.setToolTipTextAt(index, tabName);
    }

    /**
     * 加载配置分类选项
     *
     * @param confItemMap
     */
    private void loadConfCategories(Map<ConfItemCategory, List<ConfItem>> confItemMap) {
        int index = 0;
        // 第一个为 所有
        addTabPanel(index++, ALL_TAB_KEY);
        for (Map.Entry<ConfItemCategory, List<ConfItem>> entry : confItemMap.entrySet()) {
            // Tab index i+1 matches the i-th map entry in iteration order, and getTip supplies
            // both the title and the tooltip.
            addTabPanel(index++, entry.getKey().getTip());
        }
    }

    /**
     * 扁平化map 为list
     *
     * @param confItemsMap
     * @return 扁平化后的配置项列表
     */
    private List<ConfItem> flatConfItemsMap(Map<ConfItemCategory, List<ConfItem>> confItemsMap) {
        // The items come out in the map's iteration order, category by category.
        return confItemsMap.entrySet().stream()
                .flatMap(entry -> entry.getValue().stream())
                .collect(Collectors.toList());
    }

    /**
     * 根据类别名称获取配置项
     *
     * @param categoryName
     * @return 该类别的配置项
     */
    private List<ConfItem> getConfItemsByCategory(String categoryName) {
        List<ConfItem> categoryItems;
        List<ConfItem> changedItems;
        // The All tab merges every category and every change; any other tab looks up one category
        // by its tab title.
        if (ALL_TAB_KEY.equals(categoryName)) {
            categoryItems = flatConfItemsMap(categoryConfItemsMap);
            changedItems = flatConfItemsMap(changedConfItemsMap);
        } else {
            ConfItemCategory category = ConfItemCategory.getCategoryByTip(categoryName);
            categoryItems = categoryConfItemsMap.get(category);
            changedItems = changedConfItemsMap.get(category);
        }

        // 替换修改过的item
        if (changedItems != null && !changedItems.isEmpty()) {
            // Example: category items a, b, c and a changed list holding b2, which has b's name,
            // give a, b2, c. Changed items whose name matches no item are not added.
            return categoryItems
                    .stream()
                    .map(item -> changedItems.stream()
                            // 根据name一致替换item
                            .filter(i -> i.getName().equals(item.getName()))
                            .findFirst()
                            // 没查到直接使用原item
                            .orElse(item)
                    )
                    .collect(Collectors.toList());
        }
        return categoryItems;
    }

    /**
     * 更新 变化的参数map
     *
     * @param tabIndex
     */
    private void updateCategoryConfItemsMap(int tabIndex) {
        // Reads the edited records from the tab at the given index, which is the tab being left.
        DbParamsEditList oldParamsList = (DbParamsEditList) categoryTabbedPanel.getComponentAt(tabIndex);
        String categoryName = categoryTabbedPanel.getToolTipTextAt(tabIndex);
        List<ConfItem> changedConfItems = oldParamsList.getChangeRecords();
        // A search shows only part of the tab: the earlier changes of the items it hides stay, while
        // a shown item set back to its starting value drops its earlier change.
        List<ConfItem> shownItems = oldParamsList.getRecords();
        List<ConfItem> earlierItems = ALL_TAB_KEY.equals(categoryName) ? flatConfItemsMap(changedConfItemsMap)
                : changedConfItemsMap.getOrDefault(ConfItemCategory.getCategoryByTip(categoryName), new ArrayList<>());
        earlierItems.stream().filter(item -> shownItems.stream().noneMatch(i -> i.getName().equals(item.getName())))
                .forEach(changedConfItems::add);

        if (ALL_TAB_KEY.equals(categoryName)) {
            // Edits made on All replace the whole change map, sorted again into categories,
            // because that tab holds every item.
            changedConfItemsMap = initCategoryConfItemsMap(changedConfItems);
        } else {
            ConfItemCategory category = ConfItemCategory.getCategoryByTip(categoryName);
            // Only this category's changes are replaced; the other categories keep theirs.
            changedConfItemsMap.remove(category);
            changedConfItemsMap.put(category, changedConfItems);
        }
    }

    /**
     * 切换配置分类 事件方法
     *
     * @param oldTabIndex
     */
    private void onChangeConfCategory(int oldTabIndex) {
        // Runs on the event thread. The passed index is treated as the tab being left, and its
        // edits are saved before the newly selected tab's list is loaded.
        SwingUtilities.invokeLater(() -> {
            // 先更新变更的参数列表
            updateCategoryConfItemsMap(oldTabIndex);

            String categoryName = categoryTabbedPanel.getSelectedTabName();
            List<ConfItem> confItems = getConfItemsByCategory(categoryName);
            loadConfItems(confItems);

            // 重置搜索栏 (after the load: a search keeps the edits of the list it finds shown)
            searchTextField.setText("");
        });
    }

    /**
     * 加载配置参数项
     *
     * @param confItems
     */
    private void loadConfItems(List<ConfItem> confItems) {
        // Always writes to the currently selected tab's list, so callers must set the selection
        // first.
        DbParamsEditList dbParamsEditList = (DbParamsEditList) categoryTabbedPanel.getSelectedComponent();
        dbParamsEditList.setParams(confItems);
    }
}
