/*
 * Reads and writes host-based access records. Reading maps each active line through
 * SysHbaConfParse and drops lines that do not parse. Records come either from a data directory's
 * file or from the server's sample file, where placeholders are filled in first. Writing splits
 * the records into local, IPv6, replication and remaining groups and renders them with the
 * FreeMarker template sys_hba.ftl, placing the sample file's description at the top.
 */
package com.mirozo.console.cbb.instance.managefile.impl;

import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.kes.conf.ConFileUtils;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConf;
import com.mirozo.console.cbb.common.kes.conf.SysHbaConfParse;
import com.mirozo.console.cbb.common.kes.dir.KesDataDir;
import com.mirozo.console.cbb.common.kes.dir.KesDir;
import com.mirozo.console.cbb.common.utils.SystemUtils;
import com.mirozo.console.cbb.instance.managefile.SysHbaConfFileManager;
import com.mirozo.console.cbb.instance.managefile.model.SysHbaConfFtl;
import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class SysHbaConfFileManagerImpl implements SysHbaConfFileManager {

    /**
     * Lines that the parser maps to null are dropped, so only valid records are returned.
     */
    private List<SysHbaConf> toSysHbaConfList(Stream<String> lines) {
        return lines.map(SysHbaConfParse::lineToSysHbaConf)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public List<SysHbaConf> read(File filePath) throws IOException {
        Stream<String> lines = ConFileUtils.getEnableLinesStream(filePath);

        return toSysHbaConfList(lines);
    }

    @Override
    public List<SysHbaConf> getInitSysHbaConfList(String authMethod) {
        try {
            String kesBinDir = KesDirUtils.getServerBinDir();
            File sampleFile = KesDir.buildByBinDir(kesBinDir).getSysHbaConfSample();

            // Lines containing the unix-socket marker are kept only when the platform supports
            // unix sockets. The marker is then removed and the local auth method is set to trust.
            // All other lines get the host placeholder replaced by authMethod, and lines left
            // empty are filtered out.
            Stream<String> lines = ConFileUtils.getEnableLinesStream(sampleFile)
                .map(line -> {
                    String newLine = "";
                    if (line.contains(PLACEHOLDER_NONSUPPORT_UNIX_SOCKET)) {
                        if (SystemUtils.isSupportUnixSocket()) {
                            newLine = line.replaceAll(PLACEHOLDER_NONSUPPORT_UNIX_SOCKET, "");
                            newLine = newLine.replaceAll(PLACEHOLDER_AUTH_METHOD_LOCAL, "trust");
                        }
                    } else {
                        newLine = line.replaceAll(PLACEHOLDER_AUTH_METHOD_HOST, authMethod);
                    }
                    return newLine;
                })
                .filter(StringUtils::isNotBlank);

            // parse lines to sys_hba conf record list
            return toSysHbaConfList(lines);
        } catch (IOException e) {
            // Failures to read return an empty list instead of an exception, both here and in
            // getSysHbaConfList.
            return Collections.emptyList();
        }
    }

    @Override
    public List<SysHbaConf> getSysHbaConfList(String dataDir) {
        try {
            File confFile = KesDataDir.buildByDataDir(dataDir).getSysHbaConfFile();
            Stream<String> lines = ConFileUtils.getEnableLinesStream(confFile);

            return toSysHbaConfList(lines);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private List<SysHbaConf> getLocalSysHbaConfList(List<SysHbaConf> sysHbaConfList) {
        // local unix socket records, excluding replication records
        return sysHbaConfList.stream()
                .filter(conf -> conf.getType().equals("local") && !conf.getDatabase().equals("replication"))
                .collect(Collectors.toList());
    }

    private List<SysHbaConf> getIPV6SysHbaConfList(List<SysHbaConf> sysHbaConfList) {
        // IPV6 records are those whose address contains "::", excluding replication records
        return sysHbaConfList.stream()
                .filter(conf -> conf.getAddress() != null && conf.getAddress().contains("::") && !conf.getDatabase().equals("replication"))
                .collect(Collectors.toList());
    }

    /**
     * Removal uses the records' equals. Anything not local, IPv6 or replication falls into this
     * group, and it is rendered as the IPv4 records.
     */
    private List<SysHbaConf> getOtherSysHbaConfList(List<SysHbaConf> allSysHbaConfList,
                                                    List<SysHbaConf> excludeSysHbaConfList) {
//        includes IPV4 and other address
        return allSysHbaConfList.stream()
                .filter(item -> !excludeSysHbaConfList.contains(item))
                .collect(Collectors.toList());
    }

    private String getSysHbaConfCDescribe() {
        // description header taken from the sample file
        String kesBinDir = KesDirUtils.getServerBinDir();
        File sampleFile = KesDir.buildByBinDir(kesBinDir).getSysHbaConfSample();
        return ConFileUtils.getConfFileDescribe(sampleFile);
    }

    @Override
    public void write(List<SysHbaConf> sysHbaConfList, File filePath) throws IOException {
        // separate sys_hba conf record list into local, ipv6, replication and other records
        List<SysHbaConf> localRecords = getLocalSysHbaConfList(sysHbaConfList);
        List<SysHbaConf> ipv6Records = getIPV6SysHbaConfList(sysHbaConfList);
        List<SysHbaConf> replicationRecords = SysHbaConf.getReplicationRecords(sysHbaConfList);
        // include IPV4 sysHbaConfList and other sysHbaConfList
        List<SysHbaConf> excludeRecords = new ArrayList<>();
        excludeRecords.addAll(localRecords);
        excludeRecords.addAll(ipv6Records);
        excludeRecords.addAll(replicationRecords);
        List<SysHbaConf> otherRecords = getOtherSysHbaConfList(sysHbaConfList, excludeRecords);

        // Templates are loaded from the /ftl folder on the class path and read as UTF-8.
        Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        configuration.setClassLoaderForTemplateLoading(this.getClass().getClassLoader(), "/ftl");
        configuration.setDefaultEncoding("UTF-8");
        Map<String, Object> model = new HashMap<>();
        model.put("supportUnixSocket", SystemUtils.isSupportUnixSocket());
        model.put("comment", getSysHbaConfCDescribe());
        model.put("localRecords", SysHbaConfFtl.toFtlRecords(localRecords));
        model.put("ipv4Records", SysHbaConfFtl.toFtlRecords(otherRecords));
        model.put("ipv6Records", SysHbaConfFtl.toFtlRecords(ipv6Records));
        model.put("replicationRecords", SysHbaConfFtl.toFtlRecords(replicationRecords));
        Template template = configuration.getTemplate("sys_hba.ftl");
        // Files.newOutputStream with no options creates or truncates the file. try-with-resources
        // closes it even if rendering fails.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(filePath.getPath())), StandardCharsets.UTF_8))) {
            LineSeparatorWriter lineSeparatorWriter = new LineSeparatorWriter(writer);
            template.process(model, lineSeparatorWriter);
        } catch (TemplateException e) {
            // Template errors are wrapped as unchecked, so this method declares only IOException.
            throw new UnKnowException(e);
        }
    }

    /**
     * These marker strings are passed to replaceAll as regexes. They contain no regex
     * metacharacters, so they match as literal text.
     */
    private static final String PLACEHOLDER_NONSUPPORT_UNIX_SOCKET = "@nonsupport-unix-socket-to-delete@";

    private static final String PLACEHOLDER_AUTH_METHOD_LOCAL = "@authmethodlocal@";

    private static final String PLACEHOLDER_AUTH_METHOD_HOST = "@authmethodhost@";

}
