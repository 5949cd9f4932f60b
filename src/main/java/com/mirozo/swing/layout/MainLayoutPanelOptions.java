/*
 * Holds settings MainLayoutPanel reads when built: the title, an optional exiter, and the config
 * button's visibility and click handler; Lombok @Data generates the accessors.
 */
package com.mirozo.swing.layout;

import java.util.function.Consumer;

import javax.swing.ImageIcon;

import lombok.Data;

@Data
public class MainLayoutPanelOptions {
    private String title;
    private int panelGap = 20;
    private ImageIcon logoImage;
    private Exiter exiter;
    private boolean showConfig;
    private Consumer<Object> onClickConfig;

    public MainLayoutPanelOptions() {
    }

    public MainLayoutPanelOptions(String title) {
        this.title = title;
    }
}
