/*
 * One row of the repmgr service status table: node id, name, role, status, upstream, repmgrd
 * state, pid, paused flag and the time the upstream was last seen, all as text.
 */
package com.mirozo.console.cbb.common.kes.model;

import lombok.Data;

@Data
public class RepmgrServiceStatus {

    private String id;

    private String name;

    private String role;

    private String status;

    private String upstream;

    private String repmgrd;

    private String pid;

    private String paused;

    private String upstreamLastSeen;
}
