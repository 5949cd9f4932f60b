/*
 * Temporary wizard page that shows only a loading panel, with a blank main component, while work
 * runs elsewhere. The page hides the menu and offers no footer actions. If the work fails,
 * showErrorLabel swaps the center of the loading panel for the error text.
 */
package com.mirozo.console.cs.dbca.ui.widgets;

import com.mirozo.swing.KLoadingPanel;
import com.mirozo.swing.layout.foot.FooterAction;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 过渡页面
 */
public abstract class AbstractLoadingTempPage extends AbstractActionPage {
    protected KLoadingPanel loadingPanel;

    @Override
    protected void initUI() {
        loadingPanel = new KLoadingPanel() {
            @Override
            protected JComponent createMainComp() {
                return new JLabel("");
            }
        };
        add(loadingPanel);
    }

    protected void showErrorLabel(String errorText) {
        // The label is sized to 100 by 25 before it is handed to the loading panel as its center
        // component.
        final int labelWidth = 100;
        final int labelHeight = 25;

        // loading失败后，显示错误信息
        JLabel emptyLabel = new JLabel(errorText);
        emptyLabel.setSize(labelWidth, labelHeight);
        loadingPanel.showCenterComponent(emptyLabel);
    }

    @Override
    public boolean isHideMenu() {
        return true;
    }

    @Override
    public List<FooterAction> getActions() {
        // An empty list means this page adds no footer buttons, so the user has nothing to press
        // while loading runs.
        return Collections.emptyList();
    }
}
