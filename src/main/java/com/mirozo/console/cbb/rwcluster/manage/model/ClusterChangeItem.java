/*
 * The outcome of one system change made on a cluster host: the change's name, a message and
 * whether it succeeded. An item with a blank name means no change was reported.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

/**
 * 系统修改项
 */
@Data
public class ClusterChangeItem {
    private String name;
    private String message;
    private boolean success;
}
