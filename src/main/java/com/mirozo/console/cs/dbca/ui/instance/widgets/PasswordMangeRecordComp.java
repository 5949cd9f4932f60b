/*
 * Holds the widgets for one user row of the password grid and copies their contents back into the
 * record it was built from. The constructor fills a type label, a username field and two password
 * fields from the record. getNewRecord overwrites the record's username and both passwords with
 * the current input and returns that same object. Lombok @Data generates the getters the panel
 * uses to place each widget.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemVarNameField;
import com.mirozo.swing.textfield.KPasswordField;

import java.awt.Dimension;

import javax.swing.JLabel;

import lombok.Data;

@Data
public class PasswordMangeRecordComp {

    private PasswordMangeRecord record;

    private JLabel typeLabel;

    private KFormItemVarNameField usernameField;

    private KPasswordField passwordField;

    private KPasswordField confirmPasswordField;


    public PasswordMangeRecordComp(PasswordMangeRecord record){
        this.record = record;
        this.typeLabel = this.createCellText(record.getType());
        this.usernameField = this.createUsernameField(record);
        // Both password fields start with the record's values and are enabled only when the record
        // allows setting a password.
        this.passwordField = this.createPasswordField(record.getPassword(), record.isAllowSetPassword());
        this.confirmPasswordField = this.createPasswordField(record.getConfirmPassword(), record.isAllowSetPassword());
    }

    /**
     * Changes and returns the same record instance, so any earlier reference to it also sees the
     * new values.
     */
    public PasswordMangeRecord getNewRecord(){
        record.setUsername(this.usernameField.getValue());
        record.setPassword(this.passwordField.getText());
        record.setConfirmPassword(confirmPasswordField.getText());
        return this.record;
    }

    private KFormItemVarNameField createUsernameField(PasswordMangeRecord record){
        return new KFormItemVarNameField(record.getUsername());
    }

    private KPasswordField createPasswordField(String defaultPwd, boolean enabled){
        KPasswordField passwordField = new KPasswordField(defaultPwd);
        passwordField.setEnabled(enabled);
        // Sets a fixed preferred size of 100 by 26 pixels for each password field.
        passwordField.setPreferredSize(new Dimension(100, 26));
        return passwordField;
    }

    private JLabel createCellText(String text){
        JLabel titleLabel = new JLabel(text);
        titleLabel.setFont(titleLabel.getFont().deriveFont(11f));
        return titleLabel;
    }

    public void setEnable(boolean enable){
        // The username field is switched through setInputEnable, while the password fields use
        // setEnabled.
        this.usernameField.setInputEnable(enable);
        this.passwordField.setEnabled(enable);
        this.confirmPasswordField.setEnabled(enable);
    }

}
