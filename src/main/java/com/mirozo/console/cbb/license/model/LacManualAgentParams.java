package com.mirozo.console.cbb.license.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 手动部署参数<br>
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacManualAgentParams {

	/**
	 * 是否强制重新部署
	 */
	private boolean force = false;
}
