/*
 * Carries the root password and SSH port for a lac service operation.
 */
package com.mirozo.console.cbb.license.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lac服务操作参数类<br>
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacServiceParams {

	private String rootPassword;

	/**
	 * The port is kept as a String, so nothing here checks that it is numeric.
	 */
	private String sshPort;
}
