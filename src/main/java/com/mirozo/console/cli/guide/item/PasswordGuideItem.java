/*
 * Reads a new password twice and returns it once both entries match. Stage 0 of the check loop
 * holds the first accepted entry, so after a mismatch or a blank confirmation only the
 * confirmation is asked again, while a blank first entry is asked for again.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cli.utils.PrintUtils;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class PasswordGuideItem extends AbstractGuideItem<String> {

    /**
     * 输入提示
     */
    private String inputTip;

    /**
     * 再次输入提示
     */
    private String inputAgainTip;

    /**
     * 输入值校验
     */
    private Function<String, Boolean> validator;

    /**
     * 构造方法
     *
     * @param inputTip      输入提示
     * @param inputAgainTip 再次输入提示
     */
    public PasswordGuideItem(String inputTip, String inputAgainTip) {
        this.inputTip = inputTip;
        this.inputAgainTip = inputAgainTip;
    }

    @Override
    public String show(boolean isBreakLine) {
        // 得到密码值
        String itemValue = check(stage -> {
            // 查询是否存在密码值
            if (!stage.containsStage(0)) {
                // 读取密码
                String password = readPassword(inputTip);
                // 密码不能为空
                if (StringUtils.isBlank(password)) {
                    PrintUtils.printlnI18nKey("COMMON.ERROR.PASSWORD.EMPTY");
                    return CheckResult.error();
                }
                stage.addStage(0, password);
            }
            // 获取已输入密码
            String password = stage.getStageValue(0);
            // 确认密码输入
            String confirmPwd = readPassword(inputAgainTip);
            // 密码不能为空
            if (StringUtils.isBlank(confirmPwd)) {
                PrintUtils.printlnI18nKey("COMMON.ERROR.PASSWORD.EMPTY");
                return CheckResult.error();
            }
            // 密码不一致
            if (!confirmPwd.equals(password)) {
                PrintUtils.printlnI18nKey("COMMON.ERROR.PASSWORD.NOT_SAME");
                return CheckResult.error();
            }
            // Returns the trimmed first entry, which equals the confirmation at this point.
            return CheckResult.success(password);
        });
        if (isBreakLine) {
            PrintUtils.printLineBreak();
        }
        return itemValue;
    }

    /**
     * 读取密码（有控制台时不回显）
     *
     * @param inputTip 输入提示
     * @return 密码
     */
    private String readPassword(String inputTip) {
        String password = "";
        // System.console() is null when standard input or output is redirected, so this falls back
        // to an echoing scanner read.
        if (console != null) {
            char[] value = console.readPassword(getReadTip(inputTip));
            password = (value != null ? new String(value) : null);
        } else {
            System.out.print(getReadTip(inputTip));
            password = scanner.nextLine();
        }
        // Both paths trim, so leading or trailing spaces never become part of the password.
        return (password != null ? password.trim() : "");
    }
}
