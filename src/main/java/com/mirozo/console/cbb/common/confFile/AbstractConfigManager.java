/*
 * Reads and writes configuration files on a host reached through an Exec. Reading fetches the
 * file, turns each line that matches one of the enabled item patterns into a ConfItem, and lets
 * the subclass build its typed ConfFile from those items. Writing first copies the current file
 * aside unless it already carries the generated-file marker, then renders the subclass's template
 * with the ConfFile and writes the result over the path. Subclasses supply only the template name
 * and the items-to-ConfFile mapping. The backup policy, backup path and marker text can be
 * overridden.
 */
package com.mirozo.console.cbb.common.confFile;

import com.mirozo.console.cbb.common.exception.ExecResultHandler;
import com.mirozo.console.cbb.common.exception.ManagerException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecOptions;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.model.ManagerDataResult;
import com.mirozo.console.cbb.common.model.ManagerResult;
import com.mirozo.console.cbb.common.template.TemplateWriter;
import com.mirozo.console.cbb.common.utils.RegexUtils;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.rwcluster.manage.impl.ConfItemRegex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class AbstractConfigManager<T extends ConfFile> implements ConfFileManager<T> {

    /**
     * 获取配置文件模板文件名
     *
     * @return
     */
    protected abstract String getConfFileTemplate();

    /**
     * ConfItems转为对应的ConfFile
     *
     * @param confItems
     * @return
     */
    protected abstract T toConfFile(List<ConfItem> confItems);

    /**
     * 备份原始配置文件
     * 默认备份
     *
     * @return
     */
    protected boolean isBackupOriginalConfFile() {
        return true;
    }

    /**
     * 获取备份配置文件路径
     *
     * @param confPath
     * @return
     */
    protected String getBackupConfFilePath(String confPath) {
        // Appends an underscore and the current time as formatted by TimeUtils, so
        // /data/kingbase.conf becomes /data/kingbase.conf_ followed by that timestamp, next to the
        // original.
        return String.format("%s_%s", confPath, TimeUtils.HHMMddhhmmss(new Date()));
    }

    /**
     * 获取生成配置文件的注释
     *
     * @return
     */
    protected String getGenerateComment() {
        // This text is also the marker backupConfFile searches for, so changing it makes
        // previously generated files look hand-written and they get backed up again.
        return "# Generate By KConsole";
    }

    @Override
    public ManagerResult writeConfFile(String confPath, T conf, Exec exec) {
        try {
            // The backup runs before the template is written so that it still reads the previous
            // content of the file.
            if (isBackupOriginalConfFile()) {
                backupConfFile(confPath, exec);
            }

            String template = getConfFileTemplate();
            // The marker is set on the conf before rendering so the template has it available when
            // producing the new file.
            conf.setGenerateComment(getGenerateComment());
            InputStream stream = new TemplateWriter(getClass().getClassLoader()).getTemplateInputStream(template, conf);
            ExecResult writeResult = exec.writeFile(stream, confPath, new ExecOptions());
            // A failed write surfaces here as ManagerException and, like an IOException from the
            // template, is returned as a system error carrying the exception message instead of
            // being thrown.
            ExecResultHandler.handleExec(writeResult);
            return ManagerResult.success();
        } catch (ManagerException | IOException e) {
            return ManagerResult.systemError(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<List<ConfItem>> readConfItems(String confPath, Exec exec) {
        try {
            List<ConfItem> confItems = getConfItemsByPath(confPath, exec);
            return ManagerDataResult.success(confItems);
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    @Override
    public ManagerDataResult<T> readConfFile(String confPath, Exec exec) {
        try {
            List<ConfItem> confItems = getConfItemsByPath(confPath, exec);
            return ManagerDataResult.success(toConfFile(confItems));
        } catch (ManagerException e) {
            return ManagerDataResult.systemErrorResult(e.getMessage());
        }
    }

    /**
     * 覆盖原始配置文件之前的备份，防止覆盖之后的回溯
     * 如果原文件是生成的，则不备份
     *
     * @param confPath
     */
    private void backupConfFile(String confPath, Exec exec) throws ManagerException {
        ExecResult readResult = exec.readFile(confPath);
        // Only a successful read whose single line does not contain the marker is copied; a
        // missing or unreadable file gets no backup and the write goes ahead, while a failed backup
        // write stops the write.
        if (readResult.isExecOk() && !readResult.getSingleLine().contains(getGenerateComment())) {
            String targetPath = getBackupConfFilePath(confPath);
            ExecResultHandler.handleExec(exec.writeFile(readResult.getAllContent(), targetPath));
        }
    }

    /**
     * 获取配置文件中的配置项
     *
     * @param confPath
     * @return
     * @throws ManagerException
     */
    private List<ConfItem> getConfItemsByPath(String confPath, Exec exec) throws ManagerException {
        ExecResult readResult = exec.readFile(confPath);
        ExecResultHandler.handleExec(readResult);
        // A read that gets past handleExec but did not return OK contributes no lines, so the
        // caller receives an empty item list rather than an error.
        List<String> lines = readResult.isReturnOk() ? readResult.getLines() : Collections.emptyList();
        // Lines matching no pattern map to null and are dropped, so the list holds only recognised
        // items in file order.
        return lines.stream()
                .map(this::lineToConfItem)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 配置文件行转配置项
     *
     * @param line
     * @return
     */
    private ConfItem lineToConfItem(String line) {
        // Patterns are tried in array order and the first that yields any groups wins, so an
        // earlier pattern takes precedence when several could match the same line.
        String[] regexes = ConfItemRegex.getEnableConfItemRegexArray();
        ConfItem confItem = null;
        for (String regex : regexes) {
            List<String> groups = RegexUtils.getGroups(regex, line);
            if (groups.size() > 0) {
                confItem = new ConfItem();
                confItem.setName(groups.get(0));
                // Entry 0 of the group list becomes the item name and entry 1 its value.
                confItem.setValue(groups.get(1));
                break;
            }
        }
        return confItem;
    }
}
