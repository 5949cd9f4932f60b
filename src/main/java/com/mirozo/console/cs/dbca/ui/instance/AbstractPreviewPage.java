/*
 * Shows a read-only tree that summarises the settings a wizard is about to apply, filled from
 * overridable supply hooks that return null or empty lists by default. Each initData clears the
 * page and checks every hook. If all are empty, it shows a placeholder and disables the shared
 * next button. Otherwise it enables the button and builds the tree in a fixed section order: basic
 * settings, authentication entries, added, updated and removed extensions, then database
 * parameters. Sections with no data are left out.
 */
package com.mirozo.console.cs.dbca.ui.instance;

import com.mirozo.console.cbb.common.features.DBModeModel;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.extension.model.ExtensionParam;
import com.mirozo.console.cs.common.utils.Icons;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.model.instance.InstanceBasicInfo;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.swing.KScrollPane;
import com.mirozo.swing.KUIWidgets;
import com.mirozo.swing.button.KButton;
import com.mirozo.swing.tree.KTree;
import com.mirozo.swing.tree.KTreeNodeData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractPreviewPage extends AbstractActionPage {
    private static final int TREE_ICON_SIZE = 18;
    /**
     * Applied only to the top and left border.
     */
    private static final int PAGE_GAP = 20;

    private KTree previewTree;
    private JComponent emptyPanel;
    private KButton nextButton;

    @Override
    protected void initUI() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(PAGE_GAP, PAGE_GAP, 0, 0));
        setOpaque(false);

        // The root node shows the instance icon at 18x18 with the configuration-parameters title.
        previewTree = new KTree(KTreeNodeData.rootNodeData(Icons.getInstanceIcon(TREE_ICON_SIZE, TREE_ICON_SIZE),
                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_CONFIG_PARAMS")));
        previewTree.setRowHeight(35);

        emptyPanel = KUIWidgets.empty(new Dimension(60, 60), KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.EMPTY_CONFIG_ITEMS"));

        // Created once here and handed out by createNextButton, so initData can enable or disable
        // the same button.
        nextButton = FooterButtons.createNextButton();
    }

    /**
     * Calls every hook a second time in the same initData, so the hooks should return the same
     * data both times for the emptiness check and the tree to agree.
     */
    private void initTree() {
        List<KTreeNodeData> rootNodes = new ArrayList<>();

        InstanceBasicInfo basicInfo = supplyBasicInfo();
        // A null basic info drops the whole basic section. Within it, addNode skips any field
        // whose value is blank.
        if (basicInfo != null) {
            KTreeNodeData basicNode = new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.BASIC_CONFIG"));
            List<KTreeNodeData> basicNodes = new ArrayList<>();
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.INSTANCE_NAME"), basicInfo.getName());
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DATA_DIR"), basicInfo.getDataDir());
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PORT"), basicInfo.getPort());
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.DB_USER"), basicInfo.getDbUser());
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.DB_ENCODING"), basicInfo.getEncoding());
            // The locale row appears only on Linux.
            if (SystemUtils.isLinuxSystem()) {
                addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.DB_LOCALE"), basicInfo.getLocale());
            }
            DBModeModel dbModeModel = DBModeModel.buildByFeatures();
            // Mode and case-insensitivity rows appear only when the feature model enables the
            // database mode display.
            if (dbModeModel.isShowDbMode()) {
                addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_MODE"), basicInfo.getDbMode());
                addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.ENABLE_CI"), basicInfo.getEnableCI());
            }
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.BLOCK_SIZE"), basicInfo.getBlockSize());
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.AUTH_METHOD"), basicInfo.getAuthMethod());
            addNode(basicNodes, KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.LOG_DIR"), basicInfo.getLogDir());

            basicNode.setTreeNodes(basicNodes);

            rootNodes.add(basicNode);
        }

        List<SysHbaConf> sysHbaConfItems = supplySysHbaConfItems();
        if (!sysHbaConfItems.isEmpty()) {
            KTreeNodeData authParamsNode = new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_AUTH_PARAMS"));
            for (SysHbaConf confItem : sysHbaConfItems) {
                // Each authentication entry becomes a single label built from its toString text.
                authParamsNode.addChild(new KTreeNodeData(confItem.toString()));
            }
            rootNodes.add(authParamsNode);
        }

        List<Extension> addExtensions = supplyAddExtensions();
        if (!addExtensions.isEmpty()) {
            KTreeNodeData extendRootNode = new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_EXTENSIONS_ADD"));
            extendRootNode.setTreeNodes(toExtensionNodes(addExtensions));
            rootNodes.add(extendRootNode);
        }

        List<Extension> updateExtensions = supplyUpdateExtensions();
        if (!updateExtensions.isEmpty()) {
            KTreeNodeData extendRootNode = new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_EXTENSIONS_UPDATE"));
            extendRootNode.setTreeNodes(toExtensionNodes(updateExtensions));
            rootNodes.add(extendRootNode);
        }

        List<Extension> rmExtensions = supplyRemoveExtensions();
        if (!rmExtensions.isEmpty()) {
            KTreeNodeData extendRootNode = new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.DB_EXTENSIONS_REMOVE"));
            // Removed extensions are listed by name only; their parameters are not shown.
            for (Extension extension : rmExtensions) {
                extendRootNode.addChild(new KTreeNodeData(extension.getName()));
            }
            rootNodes.add(extendRootNode);
        }

        List<ConfItem> confItems = supplyConfItems();
        if (!confItems.isEmpty()) {
            KTreeNodeData dbParamsNode = new KTreeNodeData(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.DB_INFO"));
            for (ConfItem confItem : confItems) {
                // Shows getRealValue rather than the raw value.
                dbParamsNode.addChild(new KTreeNodeData(confItem.getName(), confItem.getRealValue()));
            }
            rootNodes.add(dbParamsNode);
        }

        previewTree.reloadData(rootNodes);
    }

    @Override
    protected void initData() {
        // Clears the previous tree or placeholder, so entering the page again does not stack
        // components.
        removeAll();
        // Uses the same six hooks as initTree; when one of them has data, the tree is shown.
        if (supplyBasicInfo() == null
                && supplySysHbaConfItems().isEmpty()
                && supplyAddExtensions().isEmpty()
                && supplyUpdateExtensions().isEmpty()
                && supplyRemoveExtensions().isEmpty()
                && supplyConfItems().isEmpty()) {
            add(emptyPanel);
            nextButton.setEnabled(false);
        } else {
            initTree();
            add(new KScrollPane(previewTree));
            nextButton.setEnabled(true);
        }
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TITLE.PREVIEW");
    }

    @Override
    protected KButton createNextButton(boolean enabled) {
        return nextButton;
    }

    /**
     * Default hooks provide nothing; subclasses override only the sections they fill.
     */
    protected InstanceBasicInfo supplyBasicInfo() {
        return null;
    }

    protected List<SysHbaConf> supplySysHbaConfItems() {
        return Collections.emptyList();
    }

    protected List<Extension> supplyAddExtensions() {
        return Collections.emptyList();
    }

    protected List<Extension> supplyUpdateExtensions() {
        return Collections.emptyList();
    }

    protected List<Extension> supplyRemoveExtensions() {
        return Collections.emptyList();
    }

    protected List<ConfItem> supplyConfItems() {
        return Collections.emptyList();
    }

    /**
     * Blank or null values add no row, so an unset field is absent rather than shown empty.
     */
    private void addNode(List<KTreeNodeData> nodes, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            nodes.add(new KTreeNodeData(name, value));
        }
    }

    private List<KTreeNodeData> toExtensionNodes(List<Extension> extensions) {
        List<KTreeNodeData> nodes = new ArrayList<>();
        for (Extension extension : extensions) {
            KTreeNodeData extNode = new KTreeNodeData(extension.getName());
            for (ExtensionParam param : extension.getParams()) {
                // A parameter is listed under its extension only when its value, taken as a
                // String, is not blank; an extension with none still appears as an empty node.
                String value = (String) param.getValue();
                if (StringUtils.isNotBlank(value)) {
                    extNode.addChild(new KTreeNodeData(param.getKey(), param.getValue().toString()));
                }
            }
            nodes.add(extNode);
        }
        return nodes;
    }

}
