/*
 * Query parameters for listing lac activation files, starting at page 0.
 */
package com.mirozo.console.cbb.license.lac;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 向lac查询激活文件列表的参数
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacServerActiveFilesParams {

	private int deleted = 0;

	private int page = 0;

	/**
	 * Defaults to Integer.MAX_VALUE, the largest value an int can hold.
	 */
	private int size = Integer.MAX_VALUE;

}
