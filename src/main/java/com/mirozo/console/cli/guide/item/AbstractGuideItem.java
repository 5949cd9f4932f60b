/*
 * Supplies the shared console plumbing for the guide items: prompting and reading a trimmed line,
 * substituting a default for blank input, and re-asking until a validation callback accepts the
 * answer. Subclasses call read, or their own reader, inside a check callback, and check keeps
 * looping until that callback reports a valid result.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cli.utils.PrintUtils;

import java.io.Console;
import java.util.Scanner;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractGuideItem<R> implements GuideItem<R> {

    private static final Scanner SHARED_SCANNER = new Scanner(System.in);

    /**
     * 扫描类
     */
    protected final Scanner scanner = SHARED_SCANNER;

    /**
     * Console扫描类
     */
    protected final Console console = System.console();

    /**
     * 获取读取字符串（提示符位置所有输出字符）
     *
     * @param tip 输入提示
     * @return 读取字符串
     */
    protected String getReadTip(String tip) {
        // For example, "[y/n]" becomes "[y/n] > ".
        return String.format("%s > ", tip);
    }

    /**
     * 读取数据
     *
     * @param inputTip 输入提示
     * @return 输入的值
     */
    protected String read(String inputTip) {
        PrintUtils.print(getReadTip(inputTip));
        String line = scanner.nextLine();
        // Trimming lets input such as " 2 " parse as a number in the subclasses.
        return line != null ? line.trim() : "";
    }

    /**
     * 返回判断后实际值
     *
     * @param inputValue   输入值
     * @param defaultValue 默认值
     * @return 实际值
     */
    protected String getValue(String inputValue, String defaultValue) {
        // Blank covers both empty and whitespace-only input, so pressing Enter selects the
        // default.
        return StringUtils.isNotBlank(inputValue) ? inputValue : defaultValue;
    }

    /**
     * 获取输入值验证（错误时可继续输入）
     *
     * @param supplier 检验方法
     * @return 输入的值
     */
    protected String check(Function<CheckStage, CheckResult> supplier) {
        CheckResult result = CheckResult.error();
        CheckStage stage = new CheckStage();
        // The same stage object is passed to every attempt, so a callback can keep values from
        // earlier attempts across retries.
        while (!result.isValid()) {
            result = supplier.apply(stage);
        }
        return result.getValue();
    }

    /**
     * 获取下标范围字符串（1到length，逗号分隔）
     *
     * @param length 所有长度
     * @return 下标范围字符串
     */
    protected String getIndexRange(int length) {
        StringBuilder sb = new StringBuilder();
        // For length 3 this builds "1,2,3"; for 0 it returns an empty string.
        for (int i = 1; i <= length; i++) {
            if (i > 1) {
                sb.append(",");
            }
            sb.append(i);
        }
        return sb.toString();
    }
}
