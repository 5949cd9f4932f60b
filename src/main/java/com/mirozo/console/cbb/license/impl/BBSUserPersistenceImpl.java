/*
 * Stores the cached forum (BBS) user info as a JSON file through AbstractPersistence. generateId
 * returns the same key for every object, so only one record exists. fileToObject reads the record
 * back through JsonUtils, using a Jackson TypeReference to supply the target type.
 */
package com.mirozo.console.cbb.license.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mirozo.console.cbb.common.persistence.AbstractPersistence;
import com.mirozo.console.cbb.common.utils.JsonUtils;

import java.io.File;

import org.springframework.stereotype.Service;

/**
 * 用于持久化 BBS User Info 缓存的 json 文件
 */
@Service("bbsUserPersistence")
public class BBSUserPersistenceImpl extends AbstractPersistence<BBSUserPersistenceObject>
{
    @Override
    public String generateId(BBSUserPersistenceObject persistence)
    {
        return "bbsUser";
    }

    @Override
    protected String getSaveDirName()
    {
        return "";
    }

    @Override
    protected BBSUserPersistenceObject fileToObject(File persistenceFile)
    {
        return JsonUtils.jsonFileToObject(persistenceFile, new TypeReference<BBSUserPersistenceObject>()
        {
        });
    }
}
