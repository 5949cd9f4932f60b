/*
 * Bundles a lac instance's status, its service status and its agent configuration into one Lombok
 * bean.
 */
package com.mirozo.console.cbb.license.model;

import com.mirozo.console.cbb.common.kes.conf.LacAgentConf;
import com.mirozo.console.cbb.common.model.InstanceStatusEnum;
import com.mirozo.console.cbb.common.model.ServiceStatusEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * lac信息<br>
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacInfo {

	private InstanceStatusEnum statusEnum;
	/**
	 * 配置信息
	 */
	private LacAgentConf lacAgentConf;
	private ServiceStatusEnum serviceEnum;

	/**
	 * Leaves all three fields null until they are set through the setters.
	 */
	public LacInfo() {
	}

	/**
	 * The arguments come in the order status, service status, configuration, which is not the
	 * order the fields are declared in.
	 */
	public LacInfo(InstanceStatusEnum statusEnum, ServiceStatusEnum serviceEnum, LacAgentConf lacAgentConf) {
		this.statusEnum = statusEnum;
		this.serviceEnum = serviceEnum;
		this.lacAgentConf = lacAgentConf;
	}

}
