/*
 * One row of the repmgr cluster show table: node id, name, role, status, upstream, location,
 * priority, timeline, LSN lag and connection string, all as text.
 */
package com.mirozo.console.cbb.common.kes.model;

import lombok.Data;

@Data
public class RepmgrClusterNode {

    private String id;

    private String name;

    private String role;

    private String status;

    private String upstream;

    private String location;

    private String priority;

    private String timeline;

    private String lsnLag;

    private String connectionString;
}
