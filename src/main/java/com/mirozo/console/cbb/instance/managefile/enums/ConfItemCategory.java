/*
 * Groups configuration-file items into categories, each with a Chinese label, an English label, a
 * resource-bundle key and a sort order. getTip turns the key into the localized text through
 * ResourceBundleUtils. getCategoryByTip goes the other way, finding a category by matching that
 * localized text.
 */
package com.mirozo.console.cbb.instance.managefile.enums;

import com.mirozo.console.cbb.common.utils.ResourceBundleUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @description: 文件参数项分类
 *
 */
public enum ConfItemCategory {

    /**
     * Sort values run from 2 to 12 in the order the constants are declared.
     */
    CONNECTIONS_AND_AUTHENTICATION("联接和认证", "Connections and Authentication", "CONF_ITEM_CATEGORY.CONNECTIONS_AND_AUTHENTICATION", 2),
    RESOURCE_USAGE("资源使用", "Resource Usage", "CONF_ITEM_CATEGORY.RESOURCE_USAGE", 3),
    WRITE_AHEAD_LOG("预写式日志", "Write-Ahead Log", "CONF_ITEM_CATEGORY.WRITE_AHEAD_LOG", 4),
    REPLICATION("复制", "Replication", "CONF_ITEM_CATEGORY.REPLICATION", 5),
    QUERY_TUNING("查询调整", "Query Tuning", "CONF_ITEM_CATEGORY.QUERY_TUNING", 6),
    REPORTING_AND_LOGGING("报告和日志", "Reporting and Logging", "CONF_ITEM_CATEGORY.REPORTING_AND_LOGGING", 7),
    STATISTICS("统计信息", "Statistics", "CONF_ITEM_CATEGORY.STATISTICS", 8),
    AUTOVACUUM("自动归档", "Autovacuum", "CONF_ITEM_CATEGORY.AUTOVACUUM", 9),
    CLIENT_CONNECTION_DEFAULTS("客户端联接默认", "Client Connection Defaults", "CONF_ITEM_CATEGORY.CLIENT_CONNECTION_DEFAULTS", 10),
    LOCK_MANAGEMENT("锁管理", "Lock Management", "CONF_ITEM_CATEGORY.LOCK_MANAGEMENT", 11),
    OTHER("其它","other","CONF_ITEM_CATEGORY.OTHER",12);

    private String name_zh;
    private String name_en;
    private String tip;
    private int sort;

    /**
     * Returns the translated text for the key, not the raw key, so its value depends on the locale
     * ResourceBundleUtils currently resolves.
     */
    public String getTip() {
        return ResourceBundleUtils.getI18nStr(this.tip);
    }

    ConfItemCategory(String name_zh, String name_en, String tip, int sort) {
        this.name_zh = name_zh;
        this.name_en = name_en;
        this.tip = tip;
        this.sort = sort;
    }

    /**
     * Matches against localized text, so the argument must be in the same language that getTip
     * currently produces. Returns null when nothing matches, and if several categories match, the
     * last one wins because the loop does not stop early.
     */
    public static ConfItemCategory getCategoryByTip(String tip) {
        // The lambda cannot reassign a local variable, so the match is kept in this holder
        // instead.
        AtomicReference<ConfItemCategory> confItemCategory = new AtomicReference<>();
        Arrays.stream(ConfItemCategory.values()).forEach(category -> {
            if (category.getTip().equals(tip)) {
                confItemCategory.set(category);
            }
        });
        return confItemCategory.get();
    }

    public String getName_zh() {
        return name_zh;
    }

    public String getName_en() {
        return name_en;
    }

    public int getSort() {
        return sort;
    }


}
