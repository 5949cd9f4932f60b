/*
 * Holds the shared work of the config managers. It reads a config file on a remote host line by
 * line and turns each matching line into a name/value ConfItem using the enabled regex patterns.
 * It then looks up values by key. Subclasses supply the file path and the template name, and call
 * getConfItemsByPath and then getConfItemValue to fill a typed ConfFile. A new file is rendered
 * through a template writer that uses this class's class loader. The parse helpers convert stored
 * strings and throw UnKnowException on any value they cannot map.
 */
package com.mirozo.console.cbb.rwcluster.conf.impl;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.exec.Exec;
import com.mirozo.console.cbb.common.exec.ExecResult;
import com.mirozo.console.cbb.common.exec.remote.RemoteExec;
import com.mirozo.console.cbb.common.kes.conf.ConfFile;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.template.TemplateWriter;
import com.mirozo.console.cbb.common.utils.RegexUtils;
import com.mirozo.console.cbb.rwcluster.conf.ConfFileManager;
import com.mirozo.console.cbb.rwcluster.manage.impl.ConfItemRegex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class AbstractConfigManager implements ConfFileManager {
    protected final Exec remoteExec = new RemoteExec();

    protected InputStream newConfigByTemplate(String templatePath, ConfFile conf) throws IOException {
        return new TemplateWriter(getClass().getClassLoader()).getTemplateInputStream(templatePath, conf);
    }

    /**
     * Tries each enabled pattern in order, and the first pattern that returns any groups wins. Its
     * first group becomes the name and its second the value. A line that matches no pattern
     * returns null.
     */
    protected ConfItem lineToConfItem(String line) {
        String[] regexes = ConfItemRegex.getEnableConfItemRegexArray();
        ConfItem confItem = null;
        for (String regex : regexes) {
            List<String> groups = RegexUtils.getGroups(regex, line);
            if (groups.size() > 0) {
                confItem = new ConfItem();
                confItem.setName(groups.get(0));
                confItem.setValue(groups.get(1));
                break;
            }
        }
        return confItem;
    }

    /**
     * A failed read is treated as an empty file, so callers get an empty list instead of an error.
     * Lines that match no pattern are filtered out.
     */
    protected List<ConfItem> getConfItemsByPath(String filePath) {
        ExecResult result = remoteExec.readFile(filePath);
        List<String> lines = result.isReturnOk() ? result.getLines() : Collections.emptyList();
        return lines.stream().map(this::lineToConfItem).filter(Objects::nonNull).collect(Collectors.toList());
    }

    // The last occurrence of a key wins; an absent key yields an empty string.
    protected String getConfItemValue(List<ConfItem> confItems, String key) {
        List<ConfItem> keyConfItems = confItems
                .stream()
                .filter(item -> item.getName().equals(key))
                .collect(Collectors.toList());
        // For example, the entries port=1 and then port=2 give "2".
        return !keyConfItems.isEmpty() ? keyConfItems.get(keyConfItems.size() - 1).getValue().toString() : "";
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so null and non-numeric input
     * both surface as UnKnowException.
     */
    public int parseInt(final String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * Only the exact lowercase tokens y, on, n and off are accepted. Anything else, including
     * null, "Y" or "yes", throws.
     */
    public boolean parseBoolean(final String str) {
        if (str != null) {
            if (str.equals("y") || str.equals("on")) {
                return true;
            } else if (str.equals("n") || str.equals("off")) {
                return false;
            }
        }
        throw new UnKnowException("cannot parse to boolean value");
    }
}
