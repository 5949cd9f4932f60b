/*
 * Base of every object saved as a JSON file: its id (also the file name) and its creation time.
 */
package com.mirozo.console.cbb.common.persistence;

import lombok.Data;

@Data
public abstract class PersistenceObject {

    private String id;

    private String createTime;
}
