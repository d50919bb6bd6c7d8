/*
 * Reads and writes rows of the configs table through the shared DatabaseHelper. Unlike the other
 * managers it is not cached: every getInstance call builds a new manager bound to the given tag.
 * All reads go through find, which returns the row for a tag or null, so a tag with no row reads
 * as disabled.
 */
package com.cymezo.ms.dbman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.ms.models.Config;

/**
 * Settings stored by tag, one value a tag. A manager is made for one tag; isEnabled() and get()
 * are about that tag, add() stores a config under its own tag.
 */
public class ConfigManager {

    private DatabaseHelper helper;
    private String tag;

    private ConfigManager(DatabaseHelper helper, String tag) {
        this.helper = helper;
        this.tag = tag;
    }

    public static ConfigManager getInstance(Context context, String tag) {
        return new ConfigManager(DatabaseHelper.getInstance(context), tag);
    }

    /**
     * A second config of one tag replaces the first.
     */
    public void add(Config config) {
        ContentValues values = new ContentValues();
        values.put("tag", config.getTag());
        values.put("value", config.getValue());
        // REPLACE relies on tag being UNIQUE in the configs table: the old row is removed and the
        // new one gets a new _id.
        helper.getWritableDatabase().insertWithOnConflict("configs", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Looks up any tag, not only the manager's own. It returns null when the tag has no row, and
     * also when the row stores a null value.
     */
    public String getByTag(String tag) {
        Config config = find(tag);
        return config != null ? config.getValue() : null;
    }

    public boolean isEnabled() {
        return find(tag) != null;
    }

    public Config get() {
        return find(tag);
    }

    public void delete(Config config) {
        helper.getWritableDatabase().delete("configs", "tag = ?", new String[]{config.getTag()});
    }

    private Config find(String tag) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT _id, tag, value FROM configs WHERE tag = ?", new String[]{tag});
        try {
            // moveToFirst reads only the first row; the UNIQUE tag column allows no second one.
            if (cursor.moveToFirst()) {
                return new Config(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            }
            return null;
        } finally {
            // The finally closes the cursor on both return paths.
            cursor.close();
        }
    }
}
