/*
 * Holds the settings for a simple dialog: layout sizes and gaps, title and content text, font
 * size, dialog type, button labels and confirm and cancel callbacks. Defaults come from the field
 * initializers. Lombok generates getters, setters, toString and field-based equals and hashCode.
 * Each build method sets one field and returns the same instance, so calls chain, as in new
 * SimpleDialogOptions().buildTitle(t).buildContent(c).
 */
package com.mirozo.swing.dialog;

import java.awt.Dimension;
import java.util.function.Consumer;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class SimpleDialogOptions {

    /**
     * 图标宽度，默认为25
     */
    @Getter
    @Setter
    private int iconWidth = 25;

    /**
     * 图标与标题之间的间距
     */
    @Getter
    @Setter
    private int iconTitleGap = 10;

    /**
     * 标题与内容间的间距
     */
    @Getter
    @Setter
    private int contentGap = 35;

    /**
     * 按钮的宽
     */
    @Getter
    @Setter
    private int buttonWidth = 80;

    /**
     * 按钮的高
     */
    @Getter
    @Setter
    private int buttonHeight = 28;

    /**
     * 界面设置的距离四周的间距
     */
    @Getter
    @Setter
    private int dialogGap = 20;

    /**
     * 界面大小
     */
    @Getter
    @Setter
    private Dimension size = new Dimension(300,150);

    /**
     * Title and content start as null and have no default text.
     */
    @Getter
    @Setter
    private String title;

    @Getter
    @Setter
    private String content;

    @Getter
    @Setter
    private float fontSize = 13;

    @Getter
    @Setter
    private boolean wrapStyleWord = false;

    @Getter
    @Setter
    private SimpleDialogType dialogType;

    @Getter
	@Setter
	private String confirmText;

    @Getter
	@Setter
	private String cancelText;

    /**
     * Both callbacks stay null unless set, and the code that invokes them decides what the Object
     * argument means.
     */
    @Getter
    @Setter
    protected Consumer<Object> confirmCallback;

    @Getter
    @Setter
    protected Consumer<Object> cancelCallback;

    /**
     * Keeps the given Dimension object itself, so later changes to that object also change this
     * size.
     */
    public SimpleDialogOptions buildDimension(Dimension dimension){
    	this.size = dimension;
    	return this;
	}

	public SimpleDialogOptions buildTitle(String title){
    	this.title =title;
    	return this;
	}

	public SimpleDialogOptions buildContent(String content){
    	this.content =content;
    	return this;
	}

	public SimpleDialogOptions buildDialogType(SimpleDialogType dialogType){
    	this.dialogType =dialogType;
    	return this;
	}

	public SimpleDialogOptions buildConfirmText(String confirmText){
    	this.confirmText =confirmText;
    	return this;
	}

	public SimpleDialogOptions buildCancelText(String cancelText){
    	this.cancelText =cancelText;
    	return this;
	}

	public SimpleDialogOptions buildConfirmCallback(Consumer<Object> callback){
    	this.confirmCallback =callback;
    	return this;
	}

	public SimpleDialogOptions buildCancelCallback(Consumer<Object> callback){
    	this.cancelCallback =callback;
    	return this;
	}

	/**
	 * Only some fields have build methods, so icon, button and font settings change through their
	 * setters.
	 */
	public SimpleDialogOptions buildContentGap(int contentGap){
    	this.contentGap =contentGap;
    	return this;
	}

	public SimpleDialogOptions buildDialogGap(int dialogGap){
    	this.dialogGap =dialogGap;
    	return this;
	}

}
