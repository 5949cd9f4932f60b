/*
 * Persists securecmdd node records as JSON under securecmdd, deriving each id from the node's
 * address and scmd port, so the same node always maps to the same record.
 */
package com.mirozo.console.cbb.securecmdd.persistence;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.persistence.AbstractPersistence;
import com.mirozo.console.cbb.common.utils.CipherUtils;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.io.File;

import org.springframework.stereotype.Service;

/**
 * scmdd 持久化
 */
@Service("securecmddPersistence")
public class SecurecmddPersistenceImpl extends AbstractPersistence<SecurecmddPersistenceObject> {

    @Override
    protected String getSaveDirName() {
        return "securecmdd";
    }

    @Override
    protected SecurecmddPersistenceObject fileToObject(File persistenceFile) {
        return JsonUtils.jsonFileToObject(persistenceFile, new TypeReference<SecurecmddPersistenceObject>() { });
    }

    @Override
    public String generateId(SecurecmddPersistenceObject persistence) {
        String concatStr = String.format("%s_%d", persistence.getIp(), persistence.getScmdPort());
        return CipherUtils.md5(concatStr, 10);
    }
}
