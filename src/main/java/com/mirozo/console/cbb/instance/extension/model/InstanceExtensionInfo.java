/*
 * Holds the planned extension changes for a database instance as seven lists. Five are name lists:
 * names to save, create and drop, and names to add to or remove from preloading. Two are parameter
 * lists, one for enabling and one for disabling. Every list starts as an empty ArrayList, so
 * getters return a non-null list unless a setter stored null. Getters and setters share the stored
 * list objects directly. equals, hashCode and toString all cover the same seven lists.
 */
package com.mirozo.console.cbb.instance.extension.model;

import java.util.ArrayList;
import java.util.List;

public class InstanceExtensionInfo {
    private List<String> newSaveExtensionNames = new ArrayList<>();
    private List<String> createExtensionNames = new ArrayList<>();
    private List<String> dropExtensionNames = new ArrayList<>();
    private List<String> addPreloadExtensionNames = new ArrayList<>();
    private List<String> removePreloadExtensionNames = new ArrayList<>();
    /**
     * These two lists have no access modifier, so other classes in this package can read or
     * replace them directly without going through the getters and setters.
     */
    List<ExtensionParam> enableExtensionParams = new ArrayList<>();
    List<ExtensionParam> disableExtensionParams = new ArrayList<>();

    /**
     * Returns true when at least one parameter list has entries; for example, an empty enable list
     * and a disable list with one entry give true. Both lists must be non-null here, because
     * isEmpty is called on each one.
     */
    public boolean isSetExtensionParams() {
        return !this.enableExtensionParams.isEmpty() || !this.disableExtensionParams.isEmpty();
    }


    /**
     * Returns the stored list itself, so anything a caller adds or removes changes this object's
     * state and its equals and hashCode results.
     */
    public List<String> getNewSaveExtensionNames() {
        return newSaveExtensionNames;
    }

    public List<String> getCreateExtensionNames() {
        return createExtensionNames;
    }

    public List<String> getDropExtensionNames() {
        return dropExtensionNames;
    }

    public List<String> getAddPreloadExtensionNames() {
        return addPreloadExtensionNames;
    }

    public List<String> getRemovePreloadExtensionNames() {
        return removePreloadExtensionNames;
    }

    public List<ExtensionParam> getEnableExtensionParams() {
        return enableExtensionParams;
    }

    public List<ExtensionParam> getDisableExtensionParams() {
        return disableExtensionParams;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up here; passing null would make getters return null.
     */
    public void setNewSaveExtensionNames(List<String> newSaveExtensionNames) {
        this.newSaveExtensionNames = newSaveExtensionNames;
    }

    public void setCreateExtensionNames(List<String> createExtensionNames) {
        this.createExtensionNames = createExtensionNames;
    }

    public void setDropExtensionNames(List<String> dropExtensionNames) {
        this.dropExtensionNames = dropExtensionNames;
    }

    public void setAddPreloadExtensionNames(List<String> addPreloadExtensionNames) {
        this.addPreloadExtensionNames = addPreloadExtensionNames;
    }

    public void setRemovePreloadExtensionNames(List<String> removePreloadExtensionNames) {
        this.removePreloadExtensionNames = removePreloadExtensionNames;
    }

    public void setEnableExtensionParams(List<ExtensionParam> enableExtensionParams) {
        this.enableExtensionParams = enableExtensionParams;
    }

    public void setDisableExtensionParams(List<ExtensionParam> disableExtensionParams) {
        this.disableExtensionParams = disableExtensionParams;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof InstanceExtensionInfo))
            return false;
        InstanceExtensionInfo other = (InstanceExtensionInfo) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to reject plain instances of this class.
        if (!other.canEqual(this))
            return false;
        Object this$newSaveExtensionNames = getNewSaveExtensionNames(), other$newSaveExtensionNames = other.getNewSaveExtensionNames();
        // Two null lists count as equal. Otherwise List.equals compares elements pairwise in
        // order, so the same names in a different order make the objects unequal.
        if ((this$newSaveExtensionNames == null) ? (other$newSaveExtensionNames != null) : !this$newSaveExtensionNames.equals(other$newSaveExtensionNames))
            return false;
        Object this$createExtensionNames = getCreateExtensionNames(), other$createExtensionNames = other.getCreateExtensionNames();
        if ((this$createExtensionNames == null) ? (other$createExtensionNames != null) : !this$createExtensionNames.equals(other$createExtensionNames))
            return false;
        Object this$dropExtensionNames = getDropExtensionNames(), other$dropExtensionNames = other.getDropExtensionNames();
        if ((this$dropExtensionNames == null) ? (other$dropExtensionNames != null) : !this$dropExtensionNames.equals(other$dropExtensionNames))
            return false;
        Object this$addPreloadExtensionNames = getAddPreloadExtensionNames(), other$addPreloadExtensionNames = other.getAddPreloadExtensionNames();
        if ((this$addPreloadExtensionNames == null) ? (other$addPreloadExtensionNames != null) : !this$addPreloadExtensionNames.equals(other$addPreloadExtensionNames))
            return false;
        Object this$removePreloadExtensionNames = getRemovePreloadExtensionNames(), other$removePreloadExtensionNames = other.getRemovePreloadExtensionNames();
        if ((this$removePreloadExtensionNames == null) ? (other$removePreloadExtensionNames != null) : !this$removePreloadExtensionNames.equals(other$removePreloadExtensionNames))
            return false;
        Object this$enableExtensionParams = getEnableExtensionParams(), other$enableExtensionParams = other.getEnableExtensionParams();
        if ((this$enableExtensionParams == null) ? (other$enableExtensionParams != null) : !this$enableExtensionParams.equals(other$enableExtensionParams))
            return false;
        Object this$disableExtensionParams = getDisableExtensionParams(), other$disableExtensionParams = other.getDisableExtensionParams();
        // The last field comparison gives the result directly, so equality needs all seven lists
        // to match.
        return !((this$disableExtensionParams == null) ? (other$disableExtensionParams != null) : !this$disableExtensionParams.equals(other$disableExtensionParams));
    }

    /**
     * A subclass that adds fields should override this to accept only its own type, so a parent
     * instance cannot be equal to it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof InstanceExtensionInfo;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $newSaveExtensionNames = getNewSaveExtensionNames();
        // Each list is folded in as result * 59 plus its hash, and a null list adds 43. With every
        // list empty, each empty list hashes to 1, so the first two steps give 1 * 59 + 1 = 60 and
        // then 60 * 59 + 1 = 3541.
        result = result * 59 + (($newSaveExtensionNames == null) ? 43 : $newSaveExtensionNames.hashCode());
        Object $createExtensionNames = getCreateExtensionNames();
        result = result * 59 + (($createExtensionNames == null) ? 43 : $createExtensionNames.hashCode());
        Object $dropExtensionNames = getDropExtensionNames();
        result = result * 59 + (($dropExtensionNames == null) ? 43 : $dropExtensionNames.hashCode());
        Object $addPreloadExtensionNames = getAddPreloadExtensionNames();
        result = result * 59 + (($addPreloadExtensionNames == null) ? 43 : $addPreloadExtensionNames.hashCode());
        Object $removePreloadExtensionNames = getRemovePreloadExtensionNames();
        result = result * 59 + (($removePreloadExtensionNames == null) ? 43 : $removePreloadExtensionNames.hashCode());
        Object $enableExtensionParams = getEnableExtensionParams();
        result = result * 59 + (($enableExtensionParams == null) ? 43 : $enableExtensionParams.hashCode());
        Object $disableExtensionParams = getDisableExtensionParams();
        result = result * 59 + (($disableExtensionParams == null) ? 43 : $disableExtensionParams.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Each list is printed through its own toString, so the parameter lists show each
        // ExtensionParam element's own toString output.
        return "InstanceExtensionInfo(newSaveExtensionNames=" + getNewSaveExtensionNames() + ", createExtensionNames=" + getCreateExtensionNames() + ", dropExtensionNames=" + getDropExtensionNames() + ", addPreloadExtensionNames=" + getAddPreloadExtensionNames() + ", removePreloadExtensionNames=" + getRemovePreloadExtensionNames() + ", enableExtensionParams=" + getEnableExtensionParams() + ", disableExtensionParams=" + getDisableExtensionParams() + ")";
    }
}
