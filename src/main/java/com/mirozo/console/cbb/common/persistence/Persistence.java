/*
 * Contract for saving, listing, finding and deleting objects keyed by a string id, which the
 * implementation generates on save.
 */
package com.mirozo.console.cbb.common.persistence;

import java.util.List;

/** 持久化接口
 */
public interface Persistence<T extends PersistenceObject> {
    // 获取持久化id
    String generateId(T persistence);
    // 保存对象
    T save(T persistence);
    // 删除对象
    void remove(String id);

    void remove(T persistence);

    void removeAll();
    // 获取对象
    T get(String id);
    // 获取列表
    List<T> getList();
    // 是否存在
    boolean contain(T persistence);

    // 根据id查找对象
    T findById(T persistence);
}
