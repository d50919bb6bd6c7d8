/*
 * Creates and opens the security.db SQLite file with five tables. One helper per application
 * context is cached, and the managers compare it by reference to know when to rebuild. onCreate
 * runs only when the file doesn't exist yet, and it both makes the tables and loads the signature
 * list. With version 1 and an empty onUpgrade, a changed signature resource reaches only a newly
 * created database.
 */
package com.cymezo.ms.dbman;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymezo.ms.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's one database. The malware table is filled from res/raw/malware_signatures.txt
 * (lower-case MD5 hex digests, one a line) when the database is made.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    @SuppressLint("StaticFieldLeak")
    private static DatabaseHelper instance;
    /**
     * This is always the application context, because getInstance passes getApplicationContext.
     * The lint suppression on the static field rests on that.
     */
    private Context context;

    private DatabaseHelper(Context context) {
        super(context, "security.db", null, 1);
        this.context = context;
    }

    /**
     * One per application, so one per process (a host that makes a new application, as each
     * Robolectric test does, gets a new one).
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A helper made for another application context is replaced, not reused.
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tag is UNIQUE, so ConfigManager's CONFLICT_REPLACE keeps one row per tag. The apps and
        // blocked_nos columns have no such constraint.
        db.execSQL("CREATE TABLE configs (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)");
        db.execSQL("CREATE TABLE blocked_nos (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT)");
        db.execSQL("CREATE TABLE threats (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT)");
        db.execSQL("CREATE TABLE malware (_id INTEGER PRIMARY KEY AUTOINCREMENT, md5 TEXT UNIQUE)");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.malware_signatures)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming removes surrounding spaces and tabs, and lines that are blank after
                // trimming are skipped.
                line = line.trim();
                if (line.length() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("md5", line);
                    // IGNORE keeps the first copy of a repeated digest instead of failing on the
                    // UNIQUE md5 column.
                    db.insertWithOnConflict("malware", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        } catch (IOException e) {
            // A read error stops loading at that line. The tables and the rows already inserted
            // stay, and onCreate returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
