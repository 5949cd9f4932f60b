/*
 * Copies each element of a list into a new instance of the given type and keeps the original
 * order. Each instance is created with the no-argument constructor and filled by Spring's
 * BeanUtils.copyProperties. That copy is shallow, so nested objects are shared with the originals.
 * An empty list gives an empty list, and any reflection failure is rethrown as UnKnowException.
 */
package com.mirozo.console.cs.common.utils;

import com.mirozo.console.cbb.common.exception.UnKnowException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class MethodUtils {
    public static <T> List<T> deepCopy(List<T> list,Class<T> type){
        List<T> newRecords = new ArrayList<>();
        for(T object :list){
            try {
                // The type must declare a no-argument constructor, or the first element already
                // fails with NoSuchMethodException.
                Constructor<T> constructor = type.getDeclaredConstructor();
                T newConfItem = constructor.newInstance();
                BeanUtils.copyProperties(object, newConfItem);
                newRecords.add(newConfItem);
            }catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e){
                throw new UnKnowException(e);
            }
        }
        return newRecords;
    }
}
