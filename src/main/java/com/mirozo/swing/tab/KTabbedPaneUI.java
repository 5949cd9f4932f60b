/*
 * Look of KTabbedPane: the basic tabbed-pane painting.
 */
package com.mirozo.swing.tab;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class KTabbedPaneUI extends BasicTabbedPaneUI {
}
