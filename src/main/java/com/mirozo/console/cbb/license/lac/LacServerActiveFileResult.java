/*
 * Holds one activation-file record returned by the lac server, as a mutable Lombok bean with
 * generated getters, setters, equals, hashCode and toString.
 */
package com.mirozo.console.cbb.license.lac;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * lac返回的激活文件信息
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacServerActiveFileResult {

	private String activeState;
	/**
	 * Counts and ids are boxed Integer, so a field left unset stays null rather than defaulting to
	 * zero.
	 */
	private Integer activeStateId;
	private Integer devTotal;
	private Integer devUsed;
	private Integer entTotal;
	private Integer entUsed;
	private String label;
	private String licenseVersion;
	private Integer proTotal;
	private Integer proUsed;
	private String productver;
	private Integer stdTotal;
	private Integer stdUsed;
	private Integer typeId;
	private String typeName;
	private String uuid;
	private Integer validDays;
}
