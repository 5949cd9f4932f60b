/*
 * The cached online-licensing login saved by BBSUserPersistenceImpl: the encrypted username and
 * password, plus the inherited id and creation time.
 */
package com.mirozo.console.cbb.license.impl;

import com.mirozo.console.cbb.common.persistence.PersistenceObject;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * BBS 登录用户缓存持久化对象
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BBSUserPersistenceObject extends PersistenceObject {
    private String username;
    private String password;
}
