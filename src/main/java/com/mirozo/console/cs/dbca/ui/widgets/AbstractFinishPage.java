/*
 * Final wizard page: a large title, a form of label rows, and optionally a backup checkbox with a
 * tip. initUI stacks these from top to bottom with SpringLayout. The backup panel appears only on
 * Linux and only when a subclass sets isShowBackup. The single Finish action exits the wizard. If
 * the backup box is shown and ticked, Finish first calls navBackup, which subclasses override to
 * move to the backup step. The exit function installed by createBackupPanel does the same.
 * Subclasses fill the page by overriding supplyFinishTitle and calling addInfoItem.
 */
package com.mirozo.console.cs.dbca.ui.widgets;

import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.KStyles;
import com.mirozo.swing.checkbox.KCheckbox;
import com.mirozo.swing.dialog.KDialog;
import com.mirozo.swing.form.KForm;
import com.mirozo.swing.form.input.KFormItemLabel;
import com.mirozo.swing.layout.foot.FooterAction;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public abstract class AbstractFinishPage extends AbstractActionPage {
    // 添加数据备份
    private  static final String KES_PHYSICAL_BACKUP = "INSTANCE.TEXT.PHYSICAL_BACKUP";
    private static final int GAP = 30;
    private static final float TITLE_SIZE = 16;
    protected KForm infoForm;
    private JLabel titleLabel;
    /**
     * Must be set before initUI runs, because initUI decides once whether to build the backup
     * panel.
     */
    protected boolean isShowBackup = false;
    /**
     * Created only inside createBackupPanel, so it stays null whenever the backup panel is hidden.
     */
    protected KCheckbox backupCheckbox;

    public AbstractFinishPage() {
        setLayout(new SpringLayout());
        setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
    }

    protected String supplyFinishTitle() {
        return "";
    }

    protected void navBackup() {

    }

    /**
     * Requires both conditions. On a non-Linux system the backup panel never appears, even with
     * isShowBackup set to true.
     */
    private boolean showBackup() {
        return SystemUtils.isLinuxSystem() && isShowBackup;
    }

    @Override
    protected void initUI() {
        titleLabel = new JLabel(supplyFinishTitle());
        titleLabel.setFont(titleLabel.getFont().deriveFont(TITLE_SIZE));
        infoForm = new KForm();

        add(titleLabel);
        add(infoForm);

        JPanel backupPanel = null;

        // createBackupPanel uses the router, so the router must already be available when initUI
        // runs with backup enabled.
        if (showBackup()) {
            backupPanel = createBackupPanel();
            add(backupPanel);
        }

        SpringLayout springLayout = (SpringLayout) getLayout();
        springLayout.putConstraint(SpringLayout.NORTH, titleLabel, 0, SpringLayout.NORTH, this);
        springLayout.putConstraint(SpringLayout.EAST, titleLabel, 0, SpringLayout.EAST, this);
        springLayout.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, this);

        springLayout.putConstraint(SpringLayout.WEST, infoForm, 0, SpringLayout.WEST, this);
        springLayout.putConstraint(SpringLayout.EAST, infoForm, 0, SpringLayout.EAST, this);
        springLayout.putConstraint(SpringLayout.NORTH, infoForm, 10, SpringLayout.SOUTH, titleLabel);

        // Whichever component is last gets its bottom edge pinned to the page bottom. That is the
        // backup panel when it is shown and the info form otherwise, so the column always fills
        // the page height.
        if (backupPanel != null) {
            springLayout.putConstraint(SpringLayout.WEST, backupPanel, 0, SpringLayout.WEST, this);
            springLayout.putConstraint(SpringLayout.EAST, backupPanel, 0, SpringLayout.EAST, this);
            springLayout.putConstraint(SpringLayout.NORTH, backupPanel, 10, SpringLayout.SOUTH, infoForm);
            springLayout.putConstraint(SpringLayout.SOUTH, backupPanel, 0, SpringLayout.SOUTH, this);
        } else {
            springLayout.putConstraint(SpringLayout.SOUTH, infoForm, 0, SpringLayout.SOUTH, this);
        }
    }

    @Override
    public String getTitle() {
        return KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FINISH");
    }

    /**
     * Guards the Finish action so that repeated clicks run navBackup and the exit only once.
     */
    private boolean clickFinish = false;

    protected FooterAction createFinishAction() {
        return new FooterAction(FooterButtons.createFinishButton(KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.FINISH")), (router) -> {
            if (!clickFinish) {
                clickFinish = true;
                // showBackup is checked first, so backupCheckbox is never read while it is null on
                // pages without the backup panel.
                if (showBackup() && backupCheckbox.isSelected()) {
                    navBackup();
                }
                router.getExiter().exitDirectly();
            }
        });
    }

    @Override
    public List<FooterAction> getActions() {
        return Collections.singletonList(createFinishAction());
    }

    protected void addInfoItem(String name, String value) {
        // The name serves as both the item key and its label, so two rows with the same name share
        // one key.
        infoForm.item(name, name, new KFormItemLabel(value));
    }

    private boolean isConfirmed = false;

    protected JPanel createBackupPanel() {
        final JPanel groupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        groupPanel.setOpaque(false);

        backupCheckbox = new KCheckbox(KConsoleResourceBundleUtils.getI18nStr(KES_PHYSICAL_BACKUP));
        backupCheckbox.setPreferredSize(new Dimension(100, 200));
        // Starts ticked, so finishing without touching the box goes to the backup step.
        backupCheckbox.setSelected(true);
        backupCheckbox.onChange((checkbox) -> {
            // Unticking asks for confirmation with a warning. Once the user confirms, isConfirmed
            // is set before the box is cleared again.
            if ((!checkbox.isSelected()) && (!isConfirmed)) {
                backupCheckbox.setSelected(true);
                KDialog.confirm(KConsoleGUI.getCurrentFrame(), KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PHYSICAL_BACKUP_WARNING"), (o) -> {
                    isConfirmed = true;
                    backupCheckbox.setSelected(false);
                });
                isConfirmed = false;
            }
        });
        groupPanel.add(backupCheckbox);
        groupPanel.add(Box.createHorizontalStrut(10));

        JLabel label = new JLabel(KConsoleResourceBundleUtils.getI18nStr("INSTANCE.TEXT.PHYSICAL_BACKUP_TIP"));
        label.setFont(label.getFont().deriveFont(12f));
        label.setForeground(KStyles.PRIMARY_COLOR);

        groupPanel.add(label);

        // 退出时若勾选了备份，则先跳转到备份
        router.getExiter().setExitFun((r) -> {
            // Installed as the exiter's exit function. Any exit routed through it also visits the
            // backup step when the box is ticked, and then exits directly.
            if (backupCheckbox.isSelected()) {
                navBackup();
            }
            router.getExiter().exitDirectly();
        });

        return groupPanel;
    }

}
