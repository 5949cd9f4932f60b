/*
 * Builds a wizard page where the user filters, checks and configures database extensions that a
 * subclass supplies. initUI creates the widgets and keeps them in fields, so it must run before
 * initData. initData then clears the search box and loads the subclass's list into allExtensions
 * and the check list. Clicking an entry calls showExtensionDetail, which makes it currentExtension
 * and fills the description pane and the parameter editor. Each parameter edit is written back
 * into currentExtension's ExtensionParam values, so the Extension objects held by this page carry
 * the user's values when subclasses read getSelectedExtensions.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.utils.SpringUtils;
import com.mirozo.console.cbb.instance.InstanceManager;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.extension.model.ExtensionParam;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.instance.widgets.DbParamsEditList;
import com.mirozo.console.cs.dbca.ui.instance.widgets.ExtensionCheckList;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.textfield.KSearchTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses only have to supply the initial extensions; searching, detail display and parameter
 * write-back are handled here.
 */
public abstract class AbstractExtensionPage extends AbstractActionPage {
    /**
     * Used as the page's left and right padding, and as the vertical gap between the main panel
     * and the description panel.
     */
    private static final int PAGE_GAP = 10;
    private KSearchTextField searchTextField;
    private ExtensionCheckList extensionList;
    private JEditorPane descTextArea;
    private DbParamsEditList paramsEditList;
    /**
     * The full, unfiltered list. Search results are always filtered from it, so clearing the
     * keyword brings every entry back; initData replaces it.
     */
    private List<Extension> allExtensions = new ArrayList<>();
    /**
     * Assigned on the event thread when an entry is clicked; it is the extension that parameter
     * edits are written into.
     */
    private Extension currentExtension;

    /**
     * Looked up from the Spring context when the page is constructed; used only to fetch HTML
     * descriptions.
     */
    protected final InstanceManager instanceManager = SpringUtils.getBean(InstanceManager.class);

    @Override
    protected void initUI() {
        // Stacks three rows: search bar on top, main panel 5 px below it, and the description
        // panel 10 px below that. Only the description panel is tied to the page's bottom edge, so
        // it takes up whatever height is left.
        setLayout(new SpringLayout());
        setBorder(BorderFactory.createEmptyBorder(0, PAGE_GAP, 0, PAGE_GAP));
        setOpaque(false);

        JPanel searchPanel = createSearchPanel();
        JScrollPane listPanel = createExtendListPanel();
        JPanel descPanel = createWrapperPanel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.EXTENSION_DESC"), createExtendDescPanel());
        JPanel paramsPanel = createExtendParamsPanel();
        JPanel mainPanel = createMainPanel(listPanel, paramsPanel);

        add(searchPanel);
        add(mainPanel);
        add(descPanel);

        SpringLayout sl = (SpringLayout) getLayout();

        sl.putConstraint(SpringLayout.WEST, searchPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, searchPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, searchPanel, 0, SpringLayout.NORTH, this);

        sl.putConstraint(SpringLayout.WEST, mainPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, mainPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, mainPanel, 5, SpringLayout.SOUTH, searchPanel);

        sl.putConstraint(SpringLayout.WEST, descPanel, 0, SpringLayout.WEST, this);
        sl.putConstraint(SpringLayout.EAST, descPanel, 0, SpringLayout.EAST, this);
        sl.putConstraint(SpringLayout.NORTH, descPanel, PAGE_GAP, SpringLayout.SOUTH, mainPanel);
        sl.putConstraint(SpringLayout.SOUTH, descPanel, 0, SpringLayout.SOUTH, this);
    }

    private JPanel createMainPanel(JScrollPane listPanel, JPanel paramsPanel) {
        JPanel mainPanel = new JPanel(new SpringLayout());
        mainPanel.setOpaque(false);
        // Width 0 because the page's east and west constraints set the width; 240 is the height
        // the page gives the list and parameter row.
        mainPanel.setPreferredSize(new Dimension(0, 240));

        JPanel listWrapper = createWrapperPanel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.EXTENSION_LIST"), listPanel);
        // The list column is fixed at 260 px wide; the parameter column starts 10 px to its right
        // and stretches to the panel's east edge.
        listWrapper.setPreferredSize(new Dimension(260, 0));
        JPanel paramsWrapper = createWrapperPanel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.EXTENSION_PARAMS"), paramsPanel);

        mainPanel.add(listWrapper);
        mainPanel.add(paramsWrapper);

        SpringLayout sl = (SpringLayout) mainPanel.getLayout();

        sl.putConstraint(SpringLayout.WEST, listWrapper, 0, SpringLayout.WEST, mainPanel);
        sl.putConstraint(SpringLayout.NORTH, listWrapper, 0, SpringLayout.NORTH, mainPanel);
        sl.putConstraint(SpringLayout.SOUTH, listWrapper, 0, SpringLayout.SOUTH, mainPanel);

        sl.putConstraint(SpringLayout.WEST, paramsWrapper, PAGE_GAP, SpringLayout.EAST, listWrapper);
        sl.putConstraint(SpringLayout.EAST, paramsWrapper, 0, SpringLayout.EAST, mainPanel);
        sl.putConstraint(SpringLayout.NORTH, paramsWrapper, 0, SpringLayout.NORTH, mainPanel);
        sl.putConstraint(SpringLayout.SOUTH, paramsWrapper, 0, SpringLayout.SOUTH, mainPanel);

        return mainPanel;
    }

    @Override
    protected void initData() {
        // Clearing the keyword first means the freshly loaded list is not shown through an old
        // filter.
        searchTextField.setText("");
        allExtensions = supplyInitExtensions();
        extensionList.loadExtensions(allExtensions);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.EXTENSION_CONFIG");
    }

    /**
     * Called on every initData, so a subclass can return a different list each time the page is
     * entered.
     */
    protected abstract List<Extension> supplyInitExtensions();

    protected List<Extension> getSelectedExtensions() {
        return extensionList.getSelectedExtensions(allExtensions);
    }

    private void showExtensionDetail(Extension ext) {
        // Runs on the Swing event thread, so currentExtension changes only when the widgets are
        // refilled, and edits made before then still go to the previous extension.
        SwingUtilities.invokeLater(() -> {
            currentExtension = ext;
            String htmlDesc = instanceManager.getExtensionHtmlDesc(ext.getName());
            // A blank or missing HTML description falls back to the extension's own plain
            // description.
            if (StringUtils.isBlank(htmlDesc)) {
                htmlDesc = ext.getDescription();
            }
            descTextArea.setText(htmlDesc);
            // Scrolls the pane back to the top after the text is replaced.
            descTextArea.setCaretPosition(0);

            // Every ExtensionParam is copied into a new ConfItem. The editor works on these
            // copies, and changes reach the extension only through updateExtensionParams.
            List<ConfItem> records = ext.getParams().stream().map(this::toDbParamsRecord).collect(Collectors.toList());
            paramsEditList.setParams(records);
        });
    }

    private JPanel createSearchPanel() {
        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        searchPanel.setOpaque(false);
        JLabel textLabel = new JLabel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.SEARCH_EXTENSION") + "：");
        textLabel.setFont(textLabel.getFont().deriveFont(13F));
        searchTextField = new KSearchTextField();
        searchTextField.setPreferredSize(new Dimension(200, 25));
        searchTextField.onChange(this::searchExtensions);
        searchPanel.add(textLabel);
        searchPanel.add(searchTextField);
        return searchPanel;
    }

    /**
     * A blank keyword, including one made only of spaces, shows all entries. Otherwise the match
     * is a case-sensitive substring of the name, so "gis" matches "abc_gis" but not "GIS".
     */
    private void searchExtensions(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            extensionList.loadExtensions(allExtensions);
        } else {
            List<Extension> extensions = allExtensions.stream()
                    .filter(item -> item.getName().contains(keyword))
                    .collect(Collectors.toList());
            extensionList.loadExtensions(extensions);
        }
    }

    private JScrollPane createExtendListPanel() {
        // The check list calls showExtensionDetail with the entry the user picks.
        extensionList = new ExtensionCheckList(this::showExtensionDetail);
        extensionList.setOpaque(false);
        extensionList.setLayout(new BoxLayout(extensionList, BoxLayout.Y_AXIS));
        extensionList.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JScrollPane scrollPane = new JScrollPane(extensionList);
        scrollPane.setOpaque(false);
        // The viewport is made transparent as well, otherwise it would paint its own background
        // over the page.
        scrollPane.getViewport().setOpaque(false);
        return scrollPane;
    }

    /**
     * Puts a title row above the component: a 6x15 block in the primary colour, a 3 px strut and a
     * bold label. The component sits 5 px below the title and is stretched to the wrapper's other
     * three edges.
     */
    private JPanel createWrapperPanel(String title, JComponent component) {
        JPanel wrapper = new JPanel(new SpringLayout());
        wrapper.setOpaque(false);
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.setOpaque(false);
        JPanel titleBlock = new JPanel(new FlowLayout());
        titleBlock.setPreferredSize(new Dimension(6, 15));
        titleBlock.setBackground(KStyles.PRIMARY_COLOR);
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titlePanel.add(titleBlock);
        titlePanel.add(Box.createHorizontalStrut(3));
        titlePanel.add(titleLabel);
        wrapper.add(titlePanel);
        wrapper.add(component);

        SpringLayout sl = (SpringLayout) wrapper.getLayout();

        sl.putConstraint(SpringLayout.WEST, titlePanel, 0, SpringLayout.WEST, wrapper);
        sl.putConstraint(SpringLayout.EAST, titlePanel, 0, SpringLayout.EAST, wrapper);
        sl.putConstraint(SpringLayout.NORTH, titlePanel, 0, SpringLayout.NORTH, wrapper);

        sl.putConstraint(SpringLayout.WEST, component, 0, SpringLayout.WEST, wrapper);
        sl.putConstraint(SpringLayout.EAST, component, 0, SpringLayout.EAST, wrapper);
        sl.putConstraint(SpringLayout.NORTH, component, 5, SpringLayout.SOUTH, titlePanel);
        sl.putConstraint(SpringLayout.SOUTH, component, 0, SpringLayout.SOUTH, wrapper);

        return wrapper;
    }

    private JPanel createExtendDescPanel() {
        JPanel descPanel = new JPanel(new BorderLayout());
        descPanel.setOpaque(false);
        // The 80 px height is only a preference; on the page the panel is stretched between the
        // main panel and the bottom edge.
        descPanel.setPreferredSize(new Dimension(0, 80));
        descPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        descTextArea = new JEditorPane();
        descTextArea.setContentType("text/html");
        // Makes the HTML render with the component's own font and colour instead of the HTML kit
        // defaults.
        descTextArea.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        descTextArea.setEditable(false);
        descTextArea.setOpaque(false);

        descPanel.add(new KScrollPane(descTextArea));

        return descPanel;
    }

    private JPanel createExtendParamsPanel() {
        JPanel paramsPanel = new JPanel(new BorderLayout());
        paramsPanel.setOpaque(false);
        paramsPanel.setPreferredSize(new Dimension(0, 180));

        // currentExtension is read when each edit arrives, not when the editor is built, so edits
        // follow whichever extension is shown at that moment.
        paramsEditList = new DbParamsEditList(record -> updateExtensionParams(currentExtension, record));

        paramsPanel.add(paramsEditList);

        return paramsPanel;
    }

    /**
     * Sets the value on every parameter whose key equals the edited record's name. If no key
     * matches, nothing changes.
     */
    private void updateExtensionParams(Extension extension, ConfItem record) {
        extension.getParams().forEach(param -> {

            if (param.getKey().equals(record.getName())) {
                param.setValue(record.getValue());
            }

        });
    }

    /**
     * Builds a standalone ConfItem for the editor. Options are copied into a new array, and
     * options left null are not set on the record.
     */
    private ConfItem toDbParamsRecord(ExtensionParam param) {
        ConfItem record = new ConfItem();
        record.setName(param.getKey());
        record.setType(param.getType());
        record.setInputType(param.getInputType());
        record.setDefaultValue(param.getDefaultValue());
        record.setValue(param.getValue());
        if (param.getOptions() != null) {
            String[] options = Arrays.stream(param.getOptions()).toArray(String[]::new);
            record.setOptions(options);
        }
        record.setDescription(param.getDescription());
        record.setMin(param.getMin());
        record.setMax(param.getMax());
        // A null includeQuotes flag is treated as false.
        record.setIncludeQuotes(param.getIncludeQuotes() != null && param.getIncludeQuotes());
        return record;
    }

}
