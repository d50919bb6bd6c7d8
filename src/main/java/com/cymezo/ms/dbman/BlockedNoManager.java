/*
 * Keeps the blocked_nos table behind one cached manager that follows the current DatabaseHelper.
 * isBlocked is the lookup, add and delete keep the table in step with the screens, and loadAll
 * lists every row.
 */
package com.cymezo.ms.dbman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cymezo.ms.models.BlockedNo;

import java.util.ArrayList;

/**
 * The phone numbers the call blocker ends calls from.
 */
public class BlockedNoManager {

    private static BlockedNoManager instance;
    private DatabaseHelper helper;

    private BlockedNoManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized BlockedNoManager getInstance(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The helpers are compared by reference, so a new helper made for another application
        // context replaces the cached manager.
        if (instance == null || instance.helper != helper) {
            instance = new BlockedNoManager(helper);
        }
        return instance;
    }

    public ArrayList<BlockedNo> loadAll() {
        ArrayList<BlockedNo> blockedNos = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT _id, phone_number FROM blocked_nos", null);
        while (cursor.moveToNext()) {
            blockedNos.add(new BlockedNo(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return blockedNos;
    }

    public boolean isBlocked(String phoneNumber) {
        // Counts the rows whose phone_number equals the text exactly, so "+1555" and "1555" count
        // as different numbers. Any count above zero means blocked.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "blocked_nos",
                "phone_number = ?", new String[]{phoneNumber}) > 0;
    }

    public void add(BlockedNo blockedNo) {
        ContentValues values = new ContentValues();
        values.put("phone_number", blockedNo.getPhoneNumber());
        // add itself stores duplicates, because the column has no UNIQUE constraint. Callers check
        // isBlocked first, as CallBlockerActivity.add does.
        helper.getWritableDatabase().insert("blocked_nos", null, values);
    }

    /**
     * By number, as the screens hold numbers that were never stored (null id).
     */
    public void delete(BlockedNo blockedNo) {
        helper.getWritableDatabase().delete("blocked_nos", "phone_number = ?",
                new String[]{blockedNo.getPhoneNumber()});
    }
}
