package com.mirozo.console.cbb.license.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 启动agent参数<br>
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacStartAgentParams {

	/**
	 * 是否禁止定时任务
	 */
	private boolean nocrontab = false;
}
