/*
 * Holds string and boolean option values for a command as a Lombok @Data bean that extends
 * CmdOptions.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.CmdOptions;
import lombok.Data;

@Data
public class SysRmanCmdOptions extends CmdOptions {
	private String config;
	private String stanza;
	private String type;
	private String set;
	private String mergeAction;
	private String repo1RetentionFull;
	private String kb1Path;
	private String archiveMode;
	private String target;
	private String output;
	/**
	 * Lombok drops the is prefix on boolean fields, so the accessors are isArchiveCopy() and
	 * setArchiveCopy(); isDelta follows the same pattern.
	 */
	private boolean isArchiveCopy = false;
	private String tablespaceMap;
	private String tablespaceMapAll;
	private boolean isDelta = false;
}
