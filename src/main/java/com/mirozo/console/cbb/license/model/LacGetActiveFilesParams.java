package com.mirozo.console.cbb.license.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 向lac获取激活文件信息的参数
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacGetActiveFilesParams {

	/**
	 * lac的host
	 */
	private String lacHost;

	/**
	 * lac的port
	 */
	private int lacPort;
}
