/*
 * Persists repo node records as JSON under sysrman/repo, deriving each id purely from the node's
 * address and server directory.
 */
package com.mirozo.console.cbb.sysrman.persistence;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.persistence.AbstractPersistence;
import com.mirozo.console.cbb.common.utils.CipherUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.io.File;

import org.springframework.stereotype.Service;

/**
 * repo node持久化
 */
@Service("repoNodePersistence")
public class RepoNodePersistenceImpl extends AbstractPersistence<RepoNodePersistenceObject> {

    @Override
    protected String getSaveDirName() {
        return "sysrman" + File.separator + "repo";
    }

    @Override
    protected RepoNodePersistenceObject fileToObject(File persistenceFile) {
        return JsonUtils.jsonFileToObject(persistenceFile, new TypeReference<RepoNodePersistenceObject>() { });
    }

    @Override
    public String generateId(RepoNodePersistenceObject persistence) {
        String concatStr = String.format("%s_%d_%s",
                persistence.getIp(),
                persistence.getPort(),
                persistence.getServerDir());
        return CipherUtils.md5(concatStr, 10);
    }

}
