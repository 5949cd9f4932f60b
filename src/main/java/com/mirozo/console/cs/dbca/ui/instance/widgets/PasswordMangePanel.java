/*
 * Builds a bordered grid form for the names and passwords of three database users (system, SAO and
 * SSO) and checks what was typed. The constructor lays out a header row and then one row per
 * default record, wrapping each cell in a panel whose borders join into a single grid. Each row's
 * widgets live in a PasswordMangeRecordComp, kept in recordComps in the same order as the records.
 * valid and the getters read input back through getNewRecord, and the getters use fixed indices 0
 * to 2, so the order in getDefaultData must stay as it is.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cbb.common.kes.DefaultValue;
import com.mirozo.console.cs.KConsoleGUI;
import com.mirozo.console.cs.common.utils.KConsoleResourceBundleUtils;
import com.mirozo.swing.dialog.KDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;

public class PasswordMangePanel extends JPanel {

    /**
     * Decides whether the SAO and SSO password fields start enabled. The system user's password
     * fields are always enabled at construction.
     */
    private boolean allowSetSsoAndSaoPwd;

    /**
     * Header texts. The array's length also decides which column gets a right border in
     * createCell.
     */
    private String[] titles = new String[]{
            KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_TYPE"),
            KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_NAME"),
            KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_PASSWORD"),
            KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_CONFIRM_PASSWORD"),
    };

    private List<PasswordMangeRecord> records;
    /**
     * Index i here matches index i in records.
     */
    List<PasswordMangeRecordComp> recordComps = new ArrayList<>();


    public PasswordMangePanel(boolean allowSetSsoAndSaoPwd){
        this.allowSetSsoAndSaoPwd = allowSetSsoAndSaoPwd;
        // records must exist before any cell is created, because createCell reads records.size().
        this.records = this.getDefaultData();
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 0, 1, 1);
        gbc.gridy = 0;
        // Although the loop variable is named row, it sets gridx, so this places one header cell
        // per column. The first column gets weight 2 and the others 3.
        for (int row=0; row<titles.length; row++) {
            gbc.gridx = row;
            gbc.weightx = row > 0 ? 3 : 2;
            this.addCell(this.createTableTitle(titles[row]), gbc);
        }

        // Data rows start at gridy 1, below the header. Counting from 1 makes gridy equal
        // records.size() on the last row. With three records the rows sit at gridy 1, 2 and 3, and
        // only row 3 gets a bottom border.
        for(int col=1; col<=this.records.size(); col++){
            PasswordMangeRecord record = records.get(col-1);
            PasswordMangeRecordComp recordComp = new PasswordMangeRecordComp(record);
            this.recordComps.add(recordComp);
            gbc.gridy = col;
            gbc.gridx = 0;
            gbc.weightx = 2;
            this.addCell(recordComp.getTypeLabel(), gbc);
            gbc.gridx = 1;
            gbc.weightx = 2;
            this.addCell(recordComp.getUsernameField().getComponent(), gbc);
            gbc.gridx = 2;
            gbc.weightx = 3;
            this.addCell(recordComp.getPasswordField(), gbc);
            gbc.gridx = 3;
            gbc.weightx = 3;
            this.addCell(recordComp.getConfirmPasswordField(), gbc);
        }
    }

    private void addCell(JComponent component, GridBagConstraints gbc){
        // 单元格
        JPanel cellPanel = this.createCell(component, gbc);
        // GridBagLayout stores its own copy of the constraints, so the constructor can keep
        // changing the same gbc for the next cell.
        this.add(cellPanel, gbc);
    }

    private List<PasswordMangeRecord> getDefaultData(){
        List<PasswordMangeRecord> records = new ArrayList<>();
        records.add(new PasswordMangeRecord(
                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.DB_USER_SYSTEM"),
                DefaultValue.DEFAULT_SYSTEM_USER, "",true));
        records.add(new PasswordMangeRecord(
                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.DB_USER_SAO"),
                DefaultValue.DEFAULT_SAO_USER, DefaultValue.DEFAULT_DB_PASSWORD, allowSetSsoAndSaoPwd));
        records.add(new PasswordMangeRecord(
                KConsoleResourceBundleUtils.getI18nStr("INSTANCE.PARAMS.DB_USER_SSO"),
                DefaultValue.DEFAULT_SSO_USER, DefaultValue.DEFAULT_DB_PASSWORD, allowSetSsoAndSaoPwd));
        return records;
    }

    private JLabel createTableTitle(String title){
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(13f));
        return titleLabel;
    }

    private JPanel createCell(JComponent component, GridBagConstraints gbc){
        JPanel cellPanel = new JPanel(new BorderLayout());
        cellPanel.setOpaque(false);
        int x = gbc.gridx;
        int y = gbc.gridy;
        // Each cell draws only its top and left lines, and the last row and last column add the
        // closing bottom and right lines, so shared edges are drawn once. With three records the
        // cell at gridx 3, gridy 3 gets a matte border of 1 on all four sides.
        int bottom = y == records.size() ? 1 : 0;
        int right = x == titles.length-1 ? 1 : 0;
        cellPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, bottom, right, Color.LIGHT_GRAY),
                new EmptyBorder(5, 5, 5 ,5)));
        cellPanel.add(component);
        return cellPanel;
    }


    /**
     * Checks the username, then the password, then the confirmation, then that the two passwords
     * match. It shows an error dialog for the first failure and returns false. isBlank rejects
     * null, empty and whitespace-only text.
     */
    private boolean checkRecord(PasswordMangeRecord record){
        if(StringUtils.isBlank(record.getUsername())){
            String msg = KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NEED_INPUT")
                    + record.getType()
                    + KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_NAME");
            KDialog.error(KConsoleGUI.getCurrentFrame(), msg);
            return false;
        }

        if(StringUtils.isBlank(record.getPassword())){
            String msg = KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NEED_INPUT")
                    + record.getType()
                    + KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_PASSWORD");
            KDialog.error(KConsoleGUI.getCurrentFrame(), msg);
            return false;
        }

        if(StringUtils.isBlank(record.getConfirmPassword())){
            String msg = KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.NEED_INPUT")
                    + record.getType()
                    + KConsoleResourceBundleUtils.getI18nStr("COMMON.TEXT.USER_CONFIRM_PASSWORD");
            KDialog.error(KConsoleGUI.getCurrentFrame(), msg);
            return false;
        }

        // getPassword cannot be null here because the blank check above already returned. The
        // comparison is exact, so spaces and case count.
        if(!record.getPassword().equals(record.getConfirmPassword())){
            String msg = record.getType()
                    + KConsoleResourceBundleUtils.getI18nStr("COMMON.ERROR.DIFFERENT_PASSWORD");
            KDialog.error(KConsoleGUI.getCurrentFrame(), msg);
            return false;
        }

        return true;
    }

    /**
     * Checks the system, SAO and SSO records in that order and stops at the first failure, so the
     * user sees at most one dialog. Rows whose password fields are disabled are still checked.
     */
    public boolean valid(){

        PasswordMangeRecord systemRecord = this.getSystemRecord();
        boolean checkSystemResult = this.checkRecord(systemRecord);
        if(!checkSystemResult){
            return false;
        }

        PasswordMangeRecord saoRecord = this.getSAORecord();
        boolean checkSaoResult = this.checkRecord(saoRecord);
        if(!checkSaoResult){
            return false;
        }

        PasswordMangeRecord ssoRecord = this.getSSORecord();
        boolean checkSsoResult = this.checkRecord(ssoRecord);
        if(!checkSsoResult){
            return false;
        }

        return true;
    }

    public PasswordMangeRecord getSystemRecord(){
        // Each getter first copies the current field contents into the record, so the result
        // always matches what is on screen.
        return this.recordComps.get(0).getNewRecord();
    }

    public PasswordMangeRecord getSAORecord(){
        return this.recordComps.get(1).getNewRecord();
    }

    public PasswordMangeRecord getSSORecord(){
        return this.recordComps.get(2).getNewRecord();
    }

    /**
     * Applies to all three rows. Enabling therefore also turns on the SAO and SSO password fields,
     * whatever allowSetSsoAndSaoPwd was.
     */
    public void setEnable(boolean enable){
        this.recordComps.get(0).setEnable(enable);
        this.recordComps.get(1).setEnable(enable);
        this.recordComps.get(2).setEnable(enable);
    }

}
