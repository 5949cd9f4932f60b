package com.mirozo.swing.tab;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane that always paints with the KTabbedPaneUI look.
 */
public class KTabbedPane extends JTabbedPane {

    public KTabbedPane() {
        setUI(new KTabbedPaneUI());
    }
}
