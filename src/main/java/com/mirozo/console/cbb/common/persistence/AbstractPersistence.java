/*
 * Stores objects as one JSON file each, under a per-type directory inside the application data
 * directory; each file is named by the object's id plus ".json". Subclasses supply the directory
 * name and the way to read a file back into an object. Save assigns the id and creation time
 * before writing. Lookups and removals rebuild the same path from an id.
 */
package com.mirozo.console.cbb.common.persistence;

import com.mirozo.console.cbb.common.AppConfig;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;
import com.mirozo.console.cbb.common.utils.TimeUtils;
import com.mirozo.console.cbb.sysrman.persistence.BackupPersistenceImpl;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class  AbstractPersistence<T extends PersistenceObject>  implements Persistence<T> {
    protected static final String FILE_SUFFIX = "json";

    private static final Logger logger = LoggerFactory.getLogger(BackupPersistenceImpl.class);

    /**
     * 持久化文件保存目录
     */
    protected abstract String getSaveDirName() ;

    protected abstract T fileToObject(File file);

    @Override
    public String generateId(T persistence) {
        // The default id is the current time formatted by TimeUtils.HHMMddhhmmss; subclasses can
        // override this to derive the id from the object.
        return TimeUtils.HHMMddhhmmss(new Date());
    }

    protected String getSaveDir() {
        // Ends with File.separator so the result of getFileName can be appended directly.
        return AppConfig.getAppDataDir() + getSaveDirName() + File.separator;
    }

    protected String getFileName(String id) {
        // For example, id "abc" gives "abc.json".
        return String.format("%s.%s", id, FILE_SUFFIX);
    }

    @Override
    public T save(T persistence) {
        Date now = new Date();
        // Any id already on the object is overwritten, so save cannot update a record under its
        // previous id; a fresh id is generated every time.
        persistence.setId(generateId(persistence));
        persistence.setCreateTime(TimeUtils.getDefaultFormat(now));
        String fileName = getFileName(persistence.getId());
        String filePath = getSaveDir() + fileName;

        File jsonFile = FileUtils.getFile(filePath);

        logger.info("持久化对象：{}, {}", persistence, jsonFile.getPath());
        JsonUtils.objectToJsonFile(persistence,  jsonFile);
        return persistence;
    }

    @Override
    public void remove(String id) {
        String fileName = getFileName(id);
        String filePath = getSaveDir() + fileName;
        logger.info("删除持久化文件：{}", filePath);
        FileUtils.deleteFile(filePath);
    }

    @Override
    public void remove(T persistence) {
        // The id comes from persistence.getId() when set, otherwise from generateId, so the file
        // removed is the one the object was saved under.
        String id = persistence.getId() != null ? persistence.getId() : generateId(persistence);
        remove(id);
    }

    @Override
    public void removeAll() {
        String saveDir = getSaveDir();
        List<File> persistenceFiles = FileUtils.getSubFiles(saveDir, FILE_SUFFIX);
        if (!persistenceFiles.isEmpty()) {
            logger.info("删除所有持久化文件:");
            for (File file : persistenceFiles) {
                logger.info(file.getPath());
                FileUtils.deleteFile(file.getPath());
            }
        }
    }

    @Override
    public T get(String id) {
        String fileName = getFileName(id);
        String filePath = getSaveDir() + fileName;
        File persistenceFile = new File(filePath);
        // A missing file yields null rather than an exception.
        if (persistenceFile.exists()) {
            return fileToObject(persistenceFile);
        }
        return null;
    }

    @Override
    public List<T> getList() {
        // 获取指定目录下的所有文件名
        String saveDir = getSaveDir();
        List<File> files = FileUtils.getSubFiles(saveDir, FILE_SUFFIX);
        // Each .json file found is converted by the subclass, in the order FileUtils.getSubFiles
        // returns them.
        return files.stream().map(this::fileToObject).collect(Collectors.toList());
    }

    @Override
    public boolean contain(T persistence) {
        // Same id rule as remove(T): existence is checked for the file named by the object's id,
        // or by generateId's result when no id is set.
        String id = persistence.getId() != null ? persistence.getId() : generateId(persistence);
        T po = get(id);
        return po != null;
    }

    @Override
    public T findById(T persistence) {
        String id = persistence.getId() != null ? persistence.getId() : generateId(persistence);
        return get(id);
    }
}
