/*
 * Lists extensions as check items sorted by name, highlights the item the user last viewed, and
 * hands back the checked extensions with missing parameter values filled from their defaults.
 * loadExtensions rebuilds the child components on the event dispatch thread. Both callbacks of every item go
 * through onViewDetail, which highlights the item and then passes its extension to the onView
 * consumer. getSelectedExtensions reads the choices that the items keep on the extensions.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.instance.extension.model.Extension;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ExtensionCheckList extends JPanel {

    /**
     * Optional consumer; it may be null, and onViewDetail checks for that before calling it.
     */
    private final Consumer<Extension> onView;
    /**
     * The only item drawn opaque at any time; it is replaced each time an item is viewed.
     */
    private ExtensionCheckItem activeItem;

    public ExtensionCheckList(Consumer<Extension> onView) {
        this.onView = onView;
    }

    public void loadExtensions(List<Extension> extensions) {
        // Sorts the caller's own list in place, so the caller sees the new order afterwards.
        extensions.sort(Comparator.comparing(Extension::getName));
        List<Extension> sorted = new ArrayList<>(extensions);
        SwingUtilities.invokeLater(() -> {
            this.removeAll();
            for (Extension extension : sorted) {
                // The same handler is passed for both callbacks, so either interaction highlights
                // the item and reports it.
                ExtensionCheckItem checkItem = new ExtensionCheckItem(extension, extension.getInstalled(), this::onViewDetail, this::onViewDetail);
                this.add(checkItem);
            }

            this.revalidate();
            this.repaint();
        });

    }

    /**
     * Reads the choices kept on the given extensions, so those a search hides count too.
     */
    public List<Extension> getSelectedExtensions(List<Extension> allExtensions) {
        List<Extension> extensions = new ArrayList<>();
        for (Extension extension : allExtensions) {
            if (extension.getInstalled()) {
                // Changes the extension's parameters in place before returning it, so callers get
                // the defaults already applied.
                setExtendPramsValue(extension);
                extensions.add(extension);
            }
        }
        return extensions;
    }

    private void setExtendPramsValue(Extension extension) {
        // 设置默认值
        extension.getParams().forEach(p -> {
            // Only null values are filled. Values already set are kept, including empty ones, and
            // parameters without a default stay null.
            if (p.getValue() == null && p.getDefaultValue() != null) {
                p.setValue(p.getDefaultValue());
            }
        });
    }

    private void onViewDetail(ExtensionCheckItem checkItem) {
        setActive(checkItem);
        if (onView != null) {
            onView.accept(checkItem.getExtension());
        }
    }

    private void setActive(ExtensionCheckItem checkItem) {
        if (activeItem != null) {
            // Clears the previous highlight first so only one item is opaque. Viewing the same
            // item again switches it off and back on.
            activeItem.setOpaque(false);
        }
        activeItem = checkItem;
        checkItem.setOpaque(true);
        checkItem.setBackground(new Color(224, 236, 244));
        this.revalidate();
        this.repaint();
    }



}
