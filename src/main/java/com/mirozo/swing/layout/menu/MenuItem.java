/*
 * Common base type, letting the menu panels handle visible and placeholder entries as one kind.
 */
package com.mirozo.swing.layout.menu;

import javax.swing.JPanel;

public abstract class MenuItem extends JPanel {

}
