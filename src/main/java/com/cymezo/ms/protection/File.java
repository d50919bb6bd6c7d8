/*
 * Pairs a java.io.File with its checkbox state in the file browser; the full java.io name is
 * needed because this class shares the name.
 */
package com.cymezo.ms.protection;

public class File {
    java.io.File file;
    boolean isSelected;

    public File(java.io.File file, boolean isSelected) {
        this.file = file;
        this.isSelected = isSelected;
    }
}
