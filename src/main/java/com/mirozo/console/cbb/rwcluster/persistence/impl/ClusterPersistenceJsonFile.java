/*
 * Stores each cluster as one JSON file named after its id, inside a folder for its type under the
 * application data directory. Every method that builds a single file path from a cluster id first
 * runs checkInsideSaveDir, so an id that resolves outside that folder is rejected with
 * UnKnowException before any read, write or delete. Listing reads all JSON files in one type
 * folder, and update uses the same write as save.
 */
package com.mirozo.console.cbb.rwcluster.persistence.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.exception.UnKnowException;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.rwcluster.manage.enums.ClusterTypeEnum;
import com.mirozo.console.cbb.rwcluster.persistence.ClusterPersistence;
import com.mirozo.console.cbb.rwcluster.persistence.model.PersistenceClusterInfo;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ClusterPersistenceJsonFile implements ClusterPersistence {
    private static final Logger logger = LoggerFactory.getLogger(ClusterPersistenceJsonFile.class);

    /**
     * The result always ends with a separator, so callers append the file name directly; for
     * example, a type constant named ABC maps to <appDataDir>/abc/.
     */
    private String getClusterSaveDir(ClusterTypeEnum clusterType) {
        /*
        集群类型目录
         */
        return AppConfig.getAppDataDir() + File.separator + clusterType.name().toLowerCase() + File.separator;
    }

    /**
     * Compares absolute, normalized paths so that segments such as .. are resolved first: an id of
     * ../other gives a target beside the folder, which fails startsWith. A target equal to the
     * folder itself is also refused.
     */
    private void checkInsideSaveDir(String saveDir, String filePath) {
        Path base = Paths.get(saveDir).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new UnKnowException(String.format("非法的集群文件路径: %s", filePath));
        }
    }

    private PersistenceClusterInfo jsonFileToClusterInfo(File jsonFile) {
        return JsonUtils.jsonFileToObject(jsonFile, new TypeReference<PersistenceClusterInfo>() {
        });
    }

    public List<PersistenceClusterInfo> getClusters(ClusterTypeEnum clusterType) {
        String saveDir = this.getClusterSaveDir(clusterType);
        List<File> files = FileUtils.getSubFiles(saveDir, "json");
        return files.stream().map((f) -> {
            return this.jsonFileToClusterInfo(f);
        }).collect(Collectors.toList());
    }

    public PersistenceClusterInfo getClusterInfo(ClusterTypeEnum clusterType, String clusterId) {
        String saveDir = this.getClusterSaveDir(clusterType);
        File jsonFile = new File(String.format("%s/%s.json", saveDir, clusterId));
        this.checkInsideSaveDir(saveDir, jsonFile.getPath());
        // A missing file raises UnKnowException rather than returning null.
        if (!jsonFile.exists()) {
            throw new UnKnowException(String.format("文件不存在: %s", jsonFile.getPath()));
        } else {
            return this.jsonFileToClusterInfo(jsonFile);
        }
    }

    public void save(PersistenceClusterInfo clusterInfo) {
        String fileName = String.format("%s.json", clusterInfo.getClusterId());
        String saveDir = this.getClusterSaveDir(clusterInfo.getClusterType());
        String filePath =  saveDir + fileName;
        this.checkInsideSaveDir(saveDir, filePath);
        File jsonFile = FileUtils.getFile(filePath);
        logger.info("持久化集群信息：{}" , jsonFile.getPath());
        JsonUtils.objectToJsonFile(clusterInfo, jsonFile);
    }

    public void remove(PersistenceClusterInfo clusterInfo) {
        String fileName = String.format("%s.json", clusterInfo.getClusterId());
        String saveDir = this.getClusterSaveDir(clusterInfo.getClusterType());
        String filePath =  saveDir + fileName;
        this.checkInsideSaveDir(saveDir, filePath);
        FileUtils.deleteFile(filePath);
    }

    /**
     * The file name depends only on type and id, so if either of them changes, the record is
     * written to a new file and the old one stays.
     */
    public void update(PersistenceClusterInfo clusterInfo) {
        this.save(clusterInfo);
    }
}
