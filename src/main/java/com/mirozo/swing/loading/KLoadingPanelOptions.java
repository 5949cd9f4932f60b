/*
 * Carries no settings; KLoadingPanel stores an instance but never reads from it.
 */
package com.mirozo.swing.loading;

public class KLoadingPanelOptions {

    public KLoadingPanelOptions() {
    }
}
