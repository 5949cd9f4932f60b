/*
 * Provides a closing page: a large heading above a form of labelled values, plus a single finish
 * action that closes the wizard and then hands the router to an optional callback. initUI creates
 * both the heading and the form, so addInfoItem only works after initUI has run.
 */
package com.mirozo.console.cs.common.page;

import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.console.cs.dbca.ui.widgets.AbstractActionPage;
import com.mirozo.console.cs.dbca.ui.widgets.FooterButtons;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.layout.foot.FooterAction;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

public abstract class AbstractFinishPage extends AbstractActionPage {
    private static final int GAP = 30;
    private static final float TITLE_SIZE = 16f;

    protected KForm infoForm;

    /**
     * May be null, in which case the finish action only exits.
     */
    private final Consumer<Object> finishCallback;

    public AbstractFinishPage(Consumer<Object> finishCallback) {
        this.finishCallback = finishCallback;

        setLayout(new SpringLayout());
        setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
    }

    /**
     * 完成标题
     */
    protected String supplyFinishTitle() {
        // Subclasses override this to supply the heading text that initUI places in the title
        // label.
        return "";
    }

    @Override
    protected void initUI() {
        JLabel titleLabel = new JLabel(supplyFinishTitle());
        titleLabel.setFont(titleLabel.getFont().deriveFont(TITLE_SIZE));

        this.infoForm = new KForm();

        add(titleLabel);
        add(infoForm);

        SpringLayout springLayout = (SpringLayout) getLayout();
        springLayout.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, this);
        springLayout.putConstraint(SpringLayout.EAST, titleLabel, 0, SpringLayout.EAST, this);
        springLayout.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, this);

        springLayout.putConstraint(SpringLayout.WEST, infoForm, 0, SpringLayout.WEST, this);
        springLayout.putConstraint(SpringLayout.EAST, infoForm, 0, SpringLayout.EAST, this);
        // The form starts 10 pixels below the title and stretches to the page's bottom edge,
        // taking all remaining height.
        springLayout.putConstraint(SpringLayout.NORTH, infoForm, 10, SpringLayout.SOUTH,
                titleLabel);
        springLayout.putConstraint(SpringLayout.SOUTH, infoForm, 0, SpringLayout.SOUTH, this);
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FINISH");
    }

    protected FooterAction createFinishAction() {
        return new FooterAction(FooterButtons.createFinishButton(
                KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FINISH")), router -> {
                    // Exits first, then runs the callback with the router as its argument.
                    router.getExiter().exitDirectly();
                    if (finishCallback != null) {
                        finishCallback.accept(router);
                    }
                });
    }

    @Override
    public List<FooterAction> getActions() {
        return Collections.singletonList(createFinishAction());
    }

    protected void addInfoItem(String name, String value) {
        // Adds value as a label item under name; infoForm is created in initUI, so this must be
        // called afterwards.
        infoForm.item(name, name, new KFormItemLabel(value));
    }
}
