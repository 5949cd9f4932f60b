/*
 * Prints a two-column list of name-value pairs between two divider lines. Rows are collected
 * through add, which also tracks the longest name and the longest value. Show later uses those
 * widths to right-align the names and size the dividers; it reads no input and returns an empty
 * string.
 */
package com.mirozo.console.cli.guide.item;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;
import com.mirozo.console.cli.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertyGuideItem extends AbstractGuideItem<String> {

    /**
     * 属性值列表
     */
    private List<PropertyItem> data;

    /**
     * 配置项最大长度
     */
    private int maxNameLength;

    /**
     * 配置值最大长度
     */
    private int maxValueLength;

    public PropertyGuideItem() {
        this.data = new ArrayList<>();
        this.maxNameLength = 0;
        this.maxValueLength = 0;
    }

    @Override
    public String show(boolean isBreakLine) {
        // 长度计算公式= 配置项长度+配置值长度+额外宽度(12)
        int borderLength = maxNameLength + maxValueLength + 12;
        // 打印上分隔线
        PrintUtils.printDivider(borderLength);
        // 循环输入内容
        for (PropertyItem item : this.data) {
            this.printlnItem(item);
        }
        // 打印下分隔线
        PrintUtils.printDivider(borderLength);
        if (isBreakLine) {
            PrintUtils.printLineBreak();
        }
        return "";
    }

    /**
     * 添加数据
     *
     * @param name  配置项
     * @param value 配置值
     */
    public void add(String name, String value) {
        this.data.add(new PropertyItem(name, value));
        // Widths grow with each row and never shrink, so rows must be added before show for the
        // alignment to hold.
        this.calcMaxLength(name, value);
    }

    /**
     * 计算最大长度
     *
     * @param name  属性名称
     * @param value 属性值
     */
    private void calcMaxLength(String name, String value) {
        // 获取名称长度，值长度
        int nameLength = this.calcTextLength(name);
        int valueLength = this.calcTextLength(value);
        // 判断名称是否为最长
        if (nameLength > this.maxNameLength) {
            this.maxNameLength = nameLength;
        }
        // 判断值是否为最长
        if (valueLength > this.maxValueLength) {
            this.maxValueLength = valueLength;
        }
    }

    /**
     * 打印属性内容
     *
     * @param item 属性项
     */
    private void printlnItem(PropertyItem item) {
        // 对名称进行补齐
        String name = this.leftPad(item.getName(), this.maxNameLength) + item.getName();
        PrintUtils.println(String.format("%s: %s", name, item.getValue()));
    }

    /**
     * 对文本前方进行空格填充
     *
     * @param text      文本
     * @param maxLength 最大长度
     */
    private String leftPad(String text, int maxLength) {
        // 已占位的字符长度
        int length = this.calcTextLength(text);
        StringBuilder pad = new StringBuilder();
        // 剩余的需要补充的长度
        for (; length < maxLength; length++) {
            pad.append(ResourceBundleUtils.getSpace());
        }
        return pad.toString();
    }

    /**
     * 计算字符串长度
     *
     * @param text 文本
     * @return 长度
     */
    private int calcTextLength(String text) {
        // Null counts as length 0.
        return text != null ? text.length() : 0;
    }
}
