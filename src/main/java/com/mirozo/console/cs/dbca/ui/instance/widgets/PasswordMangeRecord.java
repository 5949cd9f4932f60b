/*
 * One user row of the password grid: a display type, the user name, the password and its
 * confirmation, and whether the password may be edited. The confirmation starts equal to the
 * password, so a row whose password cannot be edited still passes the match check.
 */
package com.mirozo.console.cs.dbca.ui.instance.widgets;

import lombok.Getter;
import lombok.Setter;

@Getter
public class PasswordMangeRecord {
    private final String type;

    @Setter
    private String username;

    @Setter
    private String password;

    @Setter
    private String confirmPassword;

    private final boolean allowSetPassword;

    public PasswordMangeRecord(String type, String username, String password, boolean allowSetPassword) {
        this.type = type;
        this.username = username;
        this.password = password;
        this.confirmPassword = password;
        this.allowSetPassword = allowSetPassword;
    }
}
