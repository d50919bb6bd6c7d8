/*
 * Stores threats in the threats table and reads them back. A Type becomes its int value on write
 * and is turned back through TypeConverter on read. One cached manager per DatabaseHelper is kept
 * and replaced when the helper changes. Rows are deleted by _id, unlike apps and blocked numbers,
 * which are deleted by their text.
 */
package com.cymezo.ms.dbman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cymezo.ms.models.Threat;
import com.cymezo.ms.models.TypeConverter;

import java.util.ArrayList;

/**
 * The saved threats. A Type is stored as its value().
 */
public class ThreatsManager {

    private static ThreatsManager instance;
    private DatabaseHelper helper;
    private TypeConverter typeConverter = new TypeConverter();

    private ThreatsManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized ThreatsManager getInstance(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        if (instance == null || instance.helper != helper) {
            instance = new ThreatsManager(helper);
        }
        return instance;
    }

    public ArrayList<Threat> loadAll() {
        ArrayList<Threat> threats = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT _id, type, content FROM threats", null);
        while (cursor.moveToNext()) {
            // A stored int that matches no Type gives a Threat with a null type.
            threats.add(new Threat(cursor.getLong(0),
                    typeConverter.convertToEntityProperty(cursor.getInt(1)), cursor.getString(2)));
        }
        cursor.close();
        return threats;
    }

    public void add(Threat threat) {
        ContentValues values = new ContentValues();
        // The type must be non-null, because value() is called on it.
        values.put("type", threat.getType().value());
        values.put("content", threat.getContent());
        helper.getWritableDatabase().insert("threats", null, values);
    }

    /**
     * A threat with a null id was never stored: nothing is deleted.
     */
    public void delete(Threat threat) {
        if (threat.getId() == null) {
            return;
        }
        // The Long id is passed as text, and SQLite compares it with the INTEGER key through
        // column affinity.
        helper.getWritableDatabase().delete("threats", "_id = ?",
                new String[]{String.valueOf(threat.getId())});
    }
}
