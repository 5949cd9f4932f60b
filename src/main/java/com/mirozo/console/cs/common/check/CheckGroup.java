/*
 * A titled group of check results: key, name, icon, its check items and an optional header button.
 * A hidden group shows its items without a group header.
 */
package com.mirozo.console.cs.common.check;

import com.mirozo.console.cbb.common.deploy.model.CheckItem;

import java.util.List;

import javax.swing.ImageIcon;

import lombok.Data;

@Data
public class CheckGroup {

    private String key;

    private String name;

    private ImageIcon icon;

    private List<CheckItem> checkItems;

    private CheckGroupButton groupButton;

    /**
     * 是否显示分组标题
     */
    private boolean isShow = true;

    /**
     * 创建不显示标题的分组
     */
    public static CheckGroup buildHideGroup(List<CheckItem> checkItems) {
        CheckGroup checkGroup = new CheckGroup();
        checkGroup.setCheckItems(checkItems);
        checkGroup.setShow(false);
        return checkGroup;
    }
}
