/*
 * One entry of a cluster check report group.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

/**
 * 集群巡检项
 */
@Data
public class KBCheckItem {
}
