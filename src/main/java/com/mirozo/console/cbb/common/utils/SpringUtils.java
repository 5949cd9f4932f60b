/*
 * Keeps one Spring annotation context in the static field ctx and hands out beans from it. getBean
 * and setLocal build the context on first use through createContext, which scans the module's base
 * package plus any extra packages and refreshes before publishing the context to ctx.
 */
package com.mirozo.console.cbb.common.utils;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;

public class SpringUtils {
    /**
     * Null until createContext finishes; each later createContext call replaces it with a fresh
     * context.
     */
    static ApplicationContext ctx;

    public static void setLocal(String local) {
        if (ctx == null) {
            createContext();
        }
        // Builds the context if needed, then prints its Environment to standard output.
        Environment env = ctx.getEnvironment();
        System.out.println(env);
    }

    public static <T> T getBean(Class<T> clazz) {
        if (ctx != null) {
            return ctx.getBean(clazz);
        } else {
            createContext();
            return ctx.getBean(clazz);
        }
    }

    public static void createContext(String... scanPackages) {
        // 使用注解配置的应用上下文
        AnnotationConfigApplicationContext annotationCtx = new AnnotationConfigApplicationContext();
        // 需要扫描的包 包含本模块的 com.mirozo.console.cbb 包
        String corePackage = "com.mirozo.console.cbb";
        if (scanPackages != null) {
            // With no arguments, varargs passes an empty array, not null, so this branch runs and
            // scans the base package alone. Extra packages are scanned after it, since it is
            // inserted at index 0.
            annotationCtx.scan(ArrayUtils.insert(0, scanPackages, corePackage));
        } else {
            annotationCtx.scan(corePackage);
        }
        // refresh instantiates the scanned beans. ctx is assigned only afterwards, so a failed
        // refresh leaves the previous context in place.
        annotationCtx.refresh();

        ctx = annotationCtx;
    }
}
