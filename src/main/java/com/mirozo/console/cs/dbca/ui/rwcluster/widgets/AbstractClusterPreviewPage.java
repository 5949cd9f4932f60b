/*
 * Base for the preview wizard page. It shows a tree rooted at the title passed to the constructor,
 * inside a borderless transparent scroll pane. Subclasses add the preview content to previewTree.
 * The page title comes from the resource bundle, not from the constructor argument.
 */
package com.mirozo.console.cs.dbca.ui.rwcluster.widgets;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.swing.tree.KTree;
import com.mirozo.swing.tree.KTreeNodeData;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public abstract class AbstractClusterPreviewPage extends AbstractActionPage {

    protected KTree previewTree;

    public AbstractClusterPreviewPage(final String title) {
        super();
        setLayout(new BorderLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        previewTree = new KTree(KTreeNodeData.rootNodeData(title));
        // A fixed row height of 20 pixels sets the spacing of every tree row, whatever each row's
        // content.
        previewTree.setRowHeight(20);

        final JScrollPane scrollPane = new JScrollPane(previewTree);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        add(scrollPane);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("RW_CLUSTER.TITLE.PREVIEW");
    }


}
