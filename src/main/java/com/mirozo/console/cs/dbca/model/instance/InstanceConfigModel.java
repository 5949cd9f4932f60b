/*
 * Describes a change to an existing instance: the stored instance record, its parameter updates,
 * and extensions split into separate lists to add, update and remove.
 */
package com.mirozo.console.cs.dbca.model.instance;

import com.mirozo.console.cbb.instance.extension.model.Extension;
import com.mirozo.console.cbb.instance.model.UpdateInstanceParams;
import com.mirozo.console.cbb.instance.persistence.model.PersistenceInstance;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class InstanceConfigModel {
    private String initInstanceName;
    private PersistenceInstance instance;
    /**
     * These start out non-null, so callers can fill them without null checks, though Lombok
     * setters can still replace them.
     */
    private UpdateInstanceParams instanceParams = new UpdateInstanceParams();
    private List<Extension> addExtensions = new ArrayList<>();
    private List<Extension> updateExtensions = new ArrayList<>();
    private List<Extension> removeExtensions = new ArrayList<>();
}
