/*
 * Reads and edits a key = value configuration file, one line at a time. Reading runs each line
 * through an ordered array of regexes (matchLineToConfItem), where the first two patterns are the
 * quoted forms. The number and unit are split out of the value (getValAndUnit), and a later
 * "(change requires restart)" note marks the item above it. getAllConfItems also drops fixed names
 * and fills in metadata from the settings for the db mode, keeping only known settings. Writing
 * (updateConfItems) rebuilds the whole file in memory before it overwrites it, and the
 * preload-library helpers read the list, change it, and write it back through that same path.
 */
package com.mirozo.console.cbb.instance.managefile.impl;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.kes.conf.ConFileUtils;
import com.mirozo.console.cbb.common.kes.conf.ConfItem;
import com.mirozo.console.cbb.common.kes.conf.ConfItemRegex;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.enums.MemoryUnit;
import com.mirozo.console.cbb.common.kes.enums.TimeUnitEnum;
import com.mirozo.console.cbb.common.utils.RegexUtils;
import com.mirozo.console.cbb.instance.managefile.ConfFileManager;
import com.mirozo.console.cbb.instance.managefile.enums.ConfItemInputType;
import com.mirozo.console.cbb.instance.model.KesSetting;
import com.mirozo.console.cbb.instance.model.KesSettingReader;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Service;

@Service
public class ConfFileManagerImpl implements ConfFileManager {

    /**
     * Walks the lines in order. A restart note is attached to the most recently matched item, so a
     * note on that item's own line or on the lines after it marks that item. Notes that come
     * before the first match are ignored.
     */
    private List<ConfItem> convertLinesToConfItems(Stream<String> lines, String[] regexArray,
                                             Function<Integer, Boolean> isIncludeQuotes) {
        List<ConfItem> confItems = new ArrayList<>();
        ConfItem nearestConfItem = null;
        for (String line : lines.collect(Collectors.toList())) {
            ConfItem confItem = matchLineToConfItem(regexArray, line, isIncludeQuotes);
            if (confItem != null) {
                confItems.add(confItem);
//                record nearest find item
                nearestConfItem = confItem;
            }
//            find restart description
            if (nearestConfItem != null && line.contains("(change requires restart)")) {
                nearestConfItem.setRestart(true);
            }
        }

        return confItems;
    }

    /**
     * These names are always removed by getAllConfItems, whatever the caller passes.
     */
    private final String[] EXCLUDE_CONF_NAMES = new String[]{"port", "cluster_name", "data_directory", "hba_file",
            "ident_file", "shared_memory_type", "dynamic_shared_memory_type"};

    @Override
    public List<ConfItem> getAllConfItems(File confFile, String dbMode) {
        return getAllConfItems(confFile, dbMode, new ArrayList<>());
    }

    @Override
    public List<ConfItem> getAllConfItems(File confFile, String dbMode, List<String> excludeConfNames) {
        try {
            Stream<String> lines = ConFileUtils.getContentLinesStream(confFile);
            String[] regexs = ConfItemRegex.getAllConfItemRegexArray();

//            the first two regexes match values written in quotes
            List<ConfItem> confItems = convertLinesToConfItems(lines, regexs, index -> index < 2);

//            exclude default forbid edit conf items
            Collections.addAll(excludeConfNames, EXCLUDE_CONF_NAMES);
//            do filter
            confItems = confItems.stream()
                    .filter(confItem -> !excludeConfNames.contains(confItem.getName()))
                    .collect(Collectors.toList());

//            fill in setting props, keeping only items with a known setting
            return getFullPropsConfItems(dbMode, confItems);
        } catch (IOException e) {
            // Wraps the checked IOException so that callers of this overload do not have to
            // declare it.
            throw new UnKnowException(e);
        }
    }

    @Override
    public List<ConfItem> getEnableConfItems(String dbMode, File confFile) {
        try {
//            read conf file content lines
            Stream<String> lines = ConFileUtils.getEnableLinesStream(confFile);
//            get all configured configuration items regex array
            String[] regexs = ConfItemRegex.getEnableConfItemRegexArray();
//            convert lines to conf items, the first two regexes match values written in quotes
            return convertLinesToConfItems(lines, regexs, index -> index < 2);
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    @Override
    public Optional<ConfItem> findConfItem(String key, File confFile) throws IOException {
//        find target key config item
        return findConfItems(Collections.singletonList(key), confFile).stream()
                .findFirst();
    }

    @Override
    public List<ConfItem> findConfItems(List<String> keys, File confFile) throws IOException {
        List<ConfItem> confItems = new ArrayList<>();
        Stream<String> lines = ConFileUtils.getLinesStream(confFile);
        Set<String> restKeys = new HashSet<>(keys);

        // Every line is tested against every requested key. keys are never removed from restKeys,
        // so repeated definitions of one key are all collected.
        lines.forEach(line -> {
//            find all keys conf items from line, add found config item to conf items list, if found
            for (String key : restKeys) {
                String[] regexs = ConfItemRegex.getEnableConfItemRegexArray(key);
                ConfItem confItem = matchLineToConfItem(regexs, line,
                        // the first two regexes match values written in quotes
                        i1 -> i1 < 2);
                if (confItem != null) {
                    confItems.add(confItem);
                }
            }
        });

//        keep the last found config item of each name
        HashMap<String, ConfItem> lastConfItem = new HashMap<>();
        // A later put replaces an earlier one. If the file sets a key to 128 and then to 256, the
        // 256 item is the one kept. The result order follows the HashMap, not the file.
        for (ConfItem confItem : confItems) {
            lastConfItem.put(confItem.getName(), confItem);
        }
        List<ConfItem> lastConfItems = new ArrayList<>(lastConfItem.values());
        return lastConfItems;
    }

    @Override
    public List<String> getPreloadLibrariesItems(File confFile) throws IOException {
        Optional<ConfItem> confItemOpt = findConfItem("shared_preload_libraries", confFile);
        if (confItemOpt.isPresent()) {
            String confValue = confItemOpt.get().getRealValue();
            // Spaces are removed before splitting, so a value of "a, b" gives ["a", "b"]. The
            // returned ArrayList can be changed by the caller.
            String[] names = confValue.replace(" ", "").split(",");
            return new ArrayList<>(Arrays.asList(names));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isPreloadLibrariesItem(File confFile, String name) throws IOException {
        List<String> itemNames = getPreloadLibrariesItems(confFile);
        return itemNames.contains(name);
    }

    private void updatePreloadLibraries(File confFile, List<String> items) throws IOException {
        ConfItem confItem = new ConfItem();
        confItem.setName("shared_preload_libraries");
        confItem.setIncludeQuotes(true);
        // Rejoins the names with ", " and marks the value as quoted, so the file gets a single
        // quoted comma list.
        confItem.setValue(String.join(", ", items));
        updateConfItems(confFile, Collections.singletonList(confItem));
    }

    @Override
    public void addPreloadLibrariesItem(File confFile, List<String> names) throws IOException {
        List<String> items = new ArrayList<>(getPreloadLibrariesItems(confFile));
        for (String name : names) {
            if (!items.contains(name)) {
                items.add(name);
            }
        }
        updatePreloadLibraries(confFile, items);
    }

    @Override
    public void removePreloadLibrariesItem(File confFile, List<String> names) throws IOException {
        List<String> items = getPreloadLibrariesItems(confFile);
        if (!items.isEmpty()) {
            // Keeps the remaining names in their original order. The file is rewritten even when
            // nothing was removed.
            List<String> newItems = items.stream().filter(item -> !names.contains(item)).collect(Collectors.toList());
            updatePreloadLibraries(confFile, newItems);
        }
    }

    @Override
    public void updateConfItems(File confFile, List<ConfItem> confItems) throws IOException {
        updateConfItems(confFile, confItems, Collections.emptyList());
    }

    @Override
    public void updateConfItems(File confFile, List<ConfItem> enableConfItems,
                                List<ConfItem> disableConfItems) throws IOException {
        // All lines are read and the new content is built in a CharArrayWriter before the
        // FileWriter opens the file. Opening the FileWriter truncates the file, so it must not
        // happen while the file is still being read.
        Stream<String> lines = ConFileUtils.getLinesStream(confFile);
        CharArrayWriter writer = new CharArrayWriter();
        List<ConfItem> restEnableItems = new ArrayList<>(enableConfItems);
        Set<String> writtenEnableNames = new HashSet<>();
        List<ConfItem> restDisableItems = new ArrayList<>(disableConfItems);
        lines.forEach(line -> {
            try {
//                if match target item, write target item information, else write original line
                boolean isFound = false;

                List<ConfItem> notFoundEnableItems = new ArrayList<>();
//                check enable target conf item, write target conf item, if is found
                for (ConfItem enableItem : restEnableItems) {
                    // Every active line of the item is rewritten, and a commented one only while no
                    // line of it has been written yet. The item stays for the later lines.
                    if (ConfItemRegex.isMatchConfItem(line, enableItem.getName())
                            && (writtenEnableNames.add(enableItem.getName())
                            || ConfItemRegex.isMatchEnableConfItem(line, enableItem.getName()))) {
                        isFound = true;
//                        write the newest info of conf item
                        writer.write(enableConfItem(line, enableItem));
                        writer.write(System.getProperty("line.separator"));
                    }
                    notFoundEnableItems.add(enableItem);
                }
                // Replacing the contents in place, rather than reassigning the list, keeps the
                // variable effectively final for use inside the lambda.
                restEnableItems.clear();
                restEnableItems.addAll(notFoundEnableItems);

                List<ConfItem> notFoundDisableItems = new ArrayList<>();
//                check disable target conf item, write target conf item, if is found
                for (ConfItem disableConfItem : restDisableItems) {
                    // Only active (uncommented) lines can match here, so a disable item whose
                    // setting is already commented out is left untouched. Disable items that never
                    // match are dropped and not appended.
                    if (ConfItemRegex.isMatchEnableConfItem(line, disableConfItem.getName())) {
                        isFound = true;
//                        write the newest info of conf item
                        writer.write(disableConfItem(line, disableConfItem));
                        writer.write(System.getProperty("line.separator"));
                    } else {
                        notFoundDisableItems.add(disableConfItem);
                    }
                }
                restDisableItems.clear();
                restDisableItems.addAll(notFoundDisableItems);

//                if not found action, then write origin line
                if (!isFound) {
                    writer.write(line);
                    writer.write(System.getProperty("line.separator"));
                }
            } catch (IOException e) {
                // forEach cannot throw the checked IOException, so it is wrapped in an unchecked
                // exception that ends the rewrite before the file is opened.
                throw new UnKnowException(e);
            }
        });
//        write rest enable conf item, append at the end of file
        restEnableItems.stream().filter(item -> !writtenEnableNames.contains(item.getName())).forEach(confItem -> {
            try {
                writer.write(confItem.toString());
                writer.write(System.getProperty("line.separator"));
            } catch (IOException e) {
                throw new UnKnowException(e);
            }
        });

        // The file is replaced only after every line has been processed without error.
        FileWriter out = new FileWriter(confFile);
        writer.writeTo(out);
        out.close();
    }

    @Override
    public String getLogDirectory(File confFile, String dataDir) throws IOException {
        // A relative path is resolved against the data directory: "log" with dataDir "/data" gives
        // "/data/log".
        Optional<ConfItem> confItemOpt = findConfItem("log_directory", confFile);
        if (confItemOpt.isPresent()) {
            String logDir = confItemOpt.get().getRealValue();
//            if it's absolute path
            if ((new File(logDir)).isAbsolute()) {
                return logDir;
            } else {
                File logDirFile = new File(dataDir, logDir);
                return logDirFile.getAbsolutePath();
            }
        } else {
            // If the key is missing, the default log directory for that data directory is used.
            return KesDataDir.buildByDataDir(dataDir).getDefaultLogDir();
        }
    }

    /**
     * Returns the item from the first regex that matches, or null if none match. Group 0 is the
     * name and group 1 is the raw value. The regex index i is passed to isIncludeQuotes to set the
     * quote flag.
     */
    private ConfItem matchLineToConfItem(String[] regexes, String line, Function<Integer, Boolean> isIncludeQuotes) {
        ConfItem confItem = null;
        boolean isFound = false;
        for (int i = 0; i < regexes.length && !isFound; i++) {
            List<String> groups = RegexUtils.getGroups(regexes[i], line);
            if (groups.size() > 0) {
                String name = groups.get(0);
                String value = groups.get(1);
                confItem = new ConfItem();
                confItem.setName(name);

//                get value and unit then set value and default unit option
                Pair<Object, String> valAndUnit = getValAndUnit(value);
                confItem.setDefaultValue(valAndUnit.getLeft());

//                only set default unit option when the value carries a unit
                if (StringUtils.isNotBlank(valAndUnit.getRight())) {
                    // Values without a unit leave the default option value blank, and
                    // getFullPropsConfItems uses that blank to decide whether to take the value
                    // and unit from the setting instead.
                    confItem.setDefaultOptionValue(valAndUnit.getRight());
                }

//                set value is config include quotes
                confItem.setIncludeQuotes(isIncludeQuotes.apply(i));

                isFound = true;
            }
        }

        return confItem;
    }

    /**
     * Items are kept only when a setting has the same name, compared without case. Each item does
     * a linear scan of the settings list.
     */
    private List<ConfItem> getFullPropsConfItems(String dbMode, List<ConfItem> confItems) {
        List<ConfItem> fullPropsConfItems = new ArrayList<>();
        List<KesSetting> settings = KesSettingReader.getKesSettings(dbMode);

        for (ConfItem confItem : confItems) {
            Optional<KesSetting> optional = settings.stream().filter(st -> st.getName().equalsIgnoreCase(confItem.getName())).findFirst();
            if (optional.isPresent()) {
                KesSetting setting = optional.get();
                confItem.setType(setting.getVartype());
                confItem.setMin(setting.getMinVal());
                confItem.setMax(setting.getMaxVal());
                confItem.setCategory(setting.getCategory());
                confItem.setDescription(setting.getShortDesc());
                confItem.setUnit(setting.getUnit());

                // input is the default. The checks that follow can change it, and because memory
                // and time come last, they set composite over any earlier choice.
                confItem.setInputType(ConfItemInputType.input.name());
                if (setting.isEnumType()) {
                    confItem.setInputType(ConfItemInputType.select.name());
                    confItem.setOptions(setting.getEnumvals());
                }
                if (setting.isBoolType()) {
                    confItem.setInputType(ConfItemInputType.select.name());
                    confItem.setOptions(new String[]{"on", "off"});
                }
                if (KesSettingReader.isMemorySetting(setting)) {
                    confItem.setInputType(ConfItemInputType.composite.name());
                    confItem.setOptions(KesSettingReader.MEMORY_UNITS);
                    // A value that already carries a unit is kept. Only a bare value is replaced
                    // by the setting's own value and unit.
                    if (StringUtils.isBlank(confItem.getDefaultOptionValue())) {
                        Pair<Integer, String> valueAndUnit = KesSettingReader.getMemorySettingValueAndUnit(setting);
                        confItem.setDefaultValue(valueAndUnit.getLeft());
                        confItem.setDefaultOptionValue(valueAndUnit.getRight());
                    }
                }
                if (KesSettingReader.isTimeSetting(setting)) {
                    confItem.setInputType(ConfItemInputType.composite.name());
                    confItem.setOptions(KesSettingReader.TIME_UNITS);
                    if (StringUtils.isBlank(confItem.getDefaultOptionValue())) {
                        Pair<Integer, String> valueAndUnit = KesSettingReader.getTimeSettingValueAndUnit(setting);
                        confItem.setDefaultValue(valueAndUnit.getLeft());
                        confItem.setDefaultOptionValue(valueAndUnit.getRight());
                    }
                }

                fullPropsConfItems.add(confItem);
            }
        }
        return fullPropsConfItems;
    }

    /**
     * Builds "(\d+)(u1|u2|...)" from the names of the memory units that are shown. Group 1 is the
     * digits and group 2 is the unit name.
     */
    private String getMemoryValueRegex() {
        StringBuilder regex = new StringBuilder("(\\d+)(");
        MemoryUnit[] units = MemoryUnit.getShowMemoryUnits();
        for (int i = 0; i < units.length; i++) {
            regex.append(units[i].getName());
            if (i < units.length - 1) {
                regex.append("|");
            }
        }
        regex.append(")");
        return regex.toString();
    }

    private String getTimeValueRegex() {
        StringBuilder regex = new StringBuilder("(\\d+)(");
        // Unlike the memory regex, this one uses every time unit constant.
        TimeUnitEnum[] units = TimeUnitEnum.values();
        for (int i = 0; i < units.length; i++) {
            regex.append(units[i].getName());
            if (i < units.length - 1) {
                regex.append("|");
            }
        }
        regex.append(")");
        return regex.toString();
    }

    /**
     * Memory units are tried first, so a suffix that is both a memory unit and a time unit is read
     * as memory. The number stays a String. A value that matches neither regex is returned whole,
     * with an empty unit.
     */
    private Pair<Object, String> getValAndUnit(String value) {
        List<String> memoryValueGroups = RegexUtils.getGroups(getMemoryValueRegex(), value);
        if (!memoryValueGroups.isEmpty()) {
            return Pair.of(memoryValueGroups.get(0), memoryValueGroups.get(1));
        }

        List<String> timeValueGroups = RegexUtils.getGroups(getTimeValueRegex(), value);
        if (!timeValueGroups.isEmpty()) {
            return Pair.of(timeValueGroups.get(0), timeValueGroups.get(1));
        }

        return Pair.of(value, "");
    }

    /**
     * The regex index decides how the old value is replaced. For the quoted forms (index below 2),
     * everything between the quotes is replaced. For the other forms, everything up to the next
     * whitespace is replaced. The optional "#" and the leading whitespace are consumed too, so a
     * commented-out line becomes active, and text after the value, such as a trailing comment, is
     * kept.
     */
    private String enableConfItem(String line, ConfItem confItem) {
        String[] regexs = ConfItemRegex.getAllConfItemRegexArray(confItem.getName());
        for (int i = 0; i < regexs.length; i++) {
            if (RegexUtils.isMatch(regexs[i], line)) {
                // quoted forms replace the quoted value, the others replace up to the next whitespace
                String replaceRegex = (i < 2) ? "\\s*#?\\s*" + confItem.getName()
                        + "\\s*=\\s*'(.*?)'"
                        : "\\s*#?\\s*" + confItem.getName()
                        + "\\s*=\\s*\\S+";
                // quoteReplacement makes any "$" or "\" in the new text literal instead of being
                // read as group references.
                return line.replaceFirst(replaceRegex, Matcher.quoteReplacement(confItem.toString()));
            }
        }
        // Used when no pattern matches the line: the whole line is replaced by the item's text.
        return confItem.toString();
    }

    /**
     * Only active forms are matched. The replacement puts "#" in front of the item text, which
     * comments out the setting and keeps any trailing text.
     */
    private String disableConfItem(String line, ConfItem confItem) {
         String[] regexs = ConfItemRegex.getEnableConfItemRegexArray(confItem.getName());
        for (int i = 0; i < regexs.length; i++) {
            if (RegexUtils.isMatch(regexs[i], line)) {
                String replaceRegex = (i < 2) ? "\\s*" + confItem.getName() + "\\s*=\\s*'(.*?)'"
                        : "\\s*" + confItem.getName() + "\\s*=\\s*\\S+";
                return line.replaceFirst(replaceRegex, "#" + Matcher.quoteReplacement(confItem.toString()));
            }
        }
        return confItem.toString();
    }

}
