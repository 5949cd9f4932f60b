/*
 * Button model that adds a KButtonType to Swing's default model. KButtonBorder and KButtonUI read
 * this type to pick their colours.
 */
package com.mirozo.swing.button;

import javax.swing.DefaultButtonModel;

/**
 * 按钮模型
 */
public class KButtonModel extends DefaultButtonModel {

    /**
     * Set only in the constructor and never changed, so a button's type is fixed for the life of
     * its model.
     */
    private KButtonType type;

    public KButtonModel() {
        this(KButtonType.DEFAULT);
    }

    public KButtonModel(KButtonType type) {
        this.type = type;
    }

    /**
     * 获取按钮类型
     */
    public KButtonType getType() {
        return type;
    }

}
