/*
 * Builds sys_ctl command lines to start, stop, restart, query, register, unregister and reload a
 * database server, then passes them to the Exec given at construction. Each action takes a bin
 * directory and a SysctlCmdOptions. It joins the directory, the tool name and an action word into
 * one command string, and toCmdOptions turns the options into a fixed list of ExecParam entries.
 * The per-call exec option is passed along with them. The String dataDir overloads only fill in
 * the data directory and then delegate to the options form.
 */
package com.mirozo.console.cbb.common.kes.cmd;

import com.mirozo.console.cbb.common.cmd.AbstractCmd;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecParam;
import com.mirozo.console.cbb.common.exec.ExecResult;

import java.util.ArrayList;
import java.util.List;

public class SysctlCmd extends AbstractCmd {

	/**
	 * The tool name is appended straight to binDir with no separator, so binDir must end in one:
	 * "/opt/kes/bin/" gives "/opt/kes/bin/sys_ctl start".
	 */
	private static final String CMD_NAME = "sys_ctl";

	/**
	 * The executor is handed to AbstractCmd, and every action method on this instance runs through
	 * it.
	 */
	public SysctlCmd(Exec cmdExec) {
		super(cmdExec);
	}

	public ExecResult start(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s start", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	/**
	 * Builds fresh options that hold only the data directory, so log, license file and service
	 * name stay unset and the exec option keeps its CmdOptions default.
	 */
	public ExecResult start(String binDir, String dataDir) {
		final SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
		cmdOptions.setKingbaseData(dataDir);
		return start(binDir, cmdOptions);
	}

	public ExecResult stop(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s stop", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	public ExecResult stop(String binDir, String dataDir) {
		final SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
		cmdOptions.setKingbaseData(dataDir);
		return stop(binDir, cmdOptions);
	}

	public ExecResult restart(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s restart", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	public ExecResult restart(String binDir, String dataDir) {
		final SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
		cmdOptions.setKingbaseData(dataDir);
		return restart(binDir, cmdOptions);
	}

	public ExecResult status(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s status", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	public ExecResult status(String binDir, String dataDir) {
		final SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
		cmdOptions.setKingbaseData(dataDir);
		return status(binDir, cmdOptions);
	}

	/**
	 * Unlike most actions, register and reloadLicense have no dataDir shortcut, so callers must
	 * build the options themselves.
	 */
	public ExecResult register(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s register", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	public ExecResult unregister(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s unregister", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	public ExecResult unregister(String binDir, String dataDir) {
		final SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
		cmdOptions.setKingbaseData(dataDir);
		return unregister(binDir, cmdOptions);
	}

	public ExecResult reload(String binDir, SysctlCmdOptions cmdOptions) {
		String cmd = String.format("%s reload", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	public ExecResult reload(String binDir, String dataDir) {
		final SysctlCmdOptions cmdOptions = new SysctlCmdOptions();
		cmdOptions.setKingbaseData(dataDir);
		return reload(binDir, cmdOptions);
	}

	public ExecResult reloadLicense(String binDir, SysctlCmdOptions cmdOptions) {
		// The action word reload_license contains an underscore, unlike the single-word actions
		// above.
		String cmd = String.format("%s reload_license", binDir + CMD_NAME);
		return exec.exec(cmd, toCmdOptions(cmdOptions), cmdOptions.getExecOption());
	}

	/**
	 * Maps options to flags in a fixed order: --kingbase-data, --log, -L for the license file,
	 * then -N for the service name. addExecParam decides how each value, including an unset one,
	 * is added.
	 */
	private List<ExecParam> toCmdOptions(SysctlCmdOptions options) {
		List<ExecParam> execParams = new ArrayList<>();
		addExecParam(execParams, "--kingbase-data", options.getKingbaseData());
		addExecParam(execParams, "--log", options.getLog());
		addExecParam(execParams, "-L", options.getLicenseFile());
		addExecParam(execParams, "-N", options.getServiceName());
		return execParams;
	}

}
