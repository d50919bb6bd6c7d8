/*
 * Immutable pair of a volume's root path and its removable flag; the flag alone decides which
 * display name is shown.
 */
package com.cymezo.ms.protection;

/**
 * A storage volume's root path, and whether it is removable (an SD card) or the internal one.
 */
public class StorageInfo {
    public final String path;
    public final boolean removable;

    StorageInfo(String path, boolean removable) {
        this.path = path;
        this.removable = removable;
    }

    public String getDisplayName() {
        return removable ? "SD card" : "Internal storage";
    }
}
