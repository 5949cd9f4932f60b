/*
 * Tells a parameter table which parameter set to load, or none.
 */
package com.mirozo.console.cs.common.widgets.paramsTable;

public enum ParamsTypeEnum {
	DBPARAM,
	CLUSTERPARM,
	NOTYPE
}
