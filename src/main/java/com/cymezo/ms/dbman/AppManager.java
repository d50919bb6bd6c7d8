/*
 * Reads, inserts and deletes rows of the apps table through the shared DatabaseHelper. One manager
 * is cached per process. Each row holds an id and a package name.
 */
package com.cymezo.ms.dbman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cymezo.ms.models.App;

import java.util.ArrayList;

/**
 * The locked apps.
 */
public class AppManager {

    private static AppManager instance;
    private DatabaseHelper helper;

    private AppManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized AppManager getInstance(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The helpers are compared by reference. DatabaseHelper.getInstance returns a new helper
        // when the application context changes, and the manager is rebuilt to follow it.
        if (instance == null || instance.helper != helper) {
            instance = new AppManager(helper);
        }
        return instance;
    }

    public ArrayList<App> loadAll() {
        ArrayList<App> apps = new ArrayList<>();
        // Reads every row in table order. An empty table gives an empty list, never null.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT _id, package_name FROM apps", null);
        while (cursor.moveToNext()) {
            apps.add(new App(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return apps;
    }

    public void add(App app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        helper.getWritableDatabase().insert("apps", null, values);
    }

    /**
     * By package name, as the screens hold apps that were never stored (null id).
     */
    public void delete(App app) {
        helper.getWritableDatabase().delete("apps", "package_name = ?", new String[]{app.getPackageName()});
    }
}
