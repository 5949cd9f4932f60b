package com.mirozo.console.cbb.instance.exception.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.instance.enums.OperateEnum;
import com.mirozo.console.cbb.instance.exception.InstanceExceptionHandler;
import com.mirozo.console.cbb.instance.exception.model.FailureInfo;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Keeps each failure record as a small JSON file inside the data directory itself, one file per
 * operation type. Saving writes the operation and a formatted timestamp. Reading parses the file
 * back, removing deletes it, and the directory-wide check scans for any such file. No state is
 * held in memory, so every answer reflects the files on disk at call time.
 */
@Service
public class InstanceExceptionHandlerImpl implements InstanceExceptionHandler {

    /**
     * Suffix shared by the writer and by isFailedDataDir's scan; changing it orphans records
     * written earlier.
     */
    private static final String FAILURE_INFO_FILE = "_failure_instance_info.json";

    /**
     * Example: dataDir "/data" and create give "/data" + separator +
     * "create_failure_instance_info.json".
     */
    private String getFilePath(String dataDir, OperateEnum operateType) {
        return dataDir + File.separator + operateType.name() + FAILURE_INFO_FILE;
    }
 
    @Override
    public Optional<FailureInfo> getInstanceFailureInfo(String dataDir, OperateEnum operateType) {
        File jsonFile = new File(getFilePath(dataDir, operateType));
        if (jsonFile.exists()) {
            // A file whose JSON parses to null is treated the same as no record.
            FailureInfo failureInfo = JsonUtils.jsonFileToObject(jsonFile, new TypeReference<FailureInfo>() {});
            if (failureInfo != null) {
                return Optional.of(failureInfo);
            }
        }
        return Optional.empty();
    }
 
    /**
     * 根据数据目录检测是否存在失败记录
     *
     * @param dataDir 数据目录
     * @return 是否存在失败记录
     */
    @Override
    public boolean isFailedDataDir(String dataDir) {
        // 所有后缀为_failure_instance_info.json的json文件
        List<File> jsonFiles = FileUtils.getSubFiles(dataDir, "json");
        // Matches any operation's record, not one type, so a leftover update failure also marks
        // the directory as failed.
        return jsonFiles.stream().anyMatch(jsonFile -> jsonFile.getName().endsWith(FAILURE_INFO_FILE));
    }
 
    @Override
    public boolean isFailedInstance(String dataDir, OperateEnum operateType) {
        return getInstanceFailureInfo(dataDir, operateType).isPresent();
    }
 
    @Override
    public void saveInstanceFailureInfo(String dataDir, OperateEnum operateType){
        // 将失败信息保存到数据目录下的json文件
        File jsonFile = FileUtils.getFile(getFilePath(dataDir, operateType));
        FailureInfo failureInfo = new FailureInfo();
        failureInfo.setOperateType(operateType);
        // The time is stored as formatted text, not as a Date value.
        failureInfo.setTime(TimeUtils.getDefaultFormat(new Date()));
        JsonUtils.objectToJsonFile(failureInfo, jsonFile);
    }

    @Override
    public void removeInstanceFailureInfo(String dataDir, OperateEnum operateType) {
        // Only this operation's file is removed; records for other operation types in the same
        // directory stay.
        FileUtils.deleteFile(getFilePath(dataDir, operateType));
    }
   }
