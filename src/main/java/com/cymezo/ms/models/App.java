/*
 * Holds a locked app's optional database id and its package name. Only the name is read back, and
 * it is what AppManager deletes by.
 */
package com.cymezo.ms.models;

/**
 * A locked application, known by its package name.
 */
public class App {

    private Long id;
    private String packageName;

    public App(Long id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
