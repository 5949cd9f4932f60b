/*
 * Stores backup records as JSON files under a sysrman/backup directory, keyed by an id that begins
 * with the owner id. generateId and getBackupsByOwnerId share getPrefix, so listing by owner works
 * only because every generated id starts with that same owner prefix.
 */
package com.mirozo.console.cbb.sysrman.persistence;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.persistence.AbstractPersistence;
import com.mirozo.console.cbb.common.utils.CipherUtils;
import com.mirozo.console.cbb.common.utils.FileUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class BackupPersistenceImpl extends AbstractPersistence<BackupPersistenceObject> implements BackupPersistence {

    /**
     * The trailing underscore separates the owner id from the hash part of the id.
     */
    private String getPrefix(String ownerId) {
        return ownerId + "_";
    }

    @Override
    public String generateId(BackupPersistenceObject persistenceObject) {
        // 备份id拼接规则：[ownerId]_[repoPath取md5后缩减到8位],如xxx-xxx-xxx_fbe9c0c5。
        // 备份保存需要保证实例id或主机id下的备份id唯一即可，
        // 而同一个实例或主机下repo路径唯一，使用ownerId + repoPath取md5即可
        return getPrefix(persistenceObject.getOwnerId()) + CipherUtils.md5(persistenceObject.getRepoPath(), 8);
    }

    @Override
    protected String getSaveDirName() {
        return "sysrman" + File.separator + "backup";
    }

    @Override
    protected BackupPersistenceObject fileToObject(File persistenceFile) {
        return JsonUtils.jsonFileToObject(persistenceFile, new TypeReference<BackupPersistenceObject>() { });
    }

    @Override
    public List<BackupPersistenceObject> getBackupsByOwnerId(String ownerId) {
        // Scans every json file in the save directory and keeps those whose name begins with the
        // owner prefix; an owner with no saved backups gets an empty list.
        String saveDir = getSaveDir();
        List<File> files = FileUtils.getSubFiles(saveDir, "json");
        return files.stream().filter(file -> {
            String fileName = file.getName();
            String prefix = getPrefix(ownerId);
            return fileName.startsWith(prefix);
        }).map(this::fileToObject).collect(Collectors.toList());
    }

}
