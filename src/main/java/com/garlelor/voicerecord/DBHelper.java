/*
 * Keeps the saved recordings in one SQLite table. addRecording inserts a row, writes the new row
 * id back into the item and then synchronously notifies the registered listener.
 */
package com.garlelor.voicerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlelor.voicerecord.listeners.OnDatabaseChangedListener;

/** Keeps the recordings made in RecordingActivity. */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "saved_recordings.db";
    private final Context context;
    private OnDatabaseChangedListener listener;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE saved_recordings (_id INTEGER PRIMARY KEY, recording_name TEXT,"
                + " file_path TEXT, length INTEGER, time_added INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        this.listener = listener;
    }

    /** Stores the recording, gives it the new row's id and tells the listener. */
    public void addRecording(RecordingItem item) {
        ContentValues values = new ContentValues();
        values.put("recording_name", item.getName());
        values.put("file_path", item.getFilePath());
        values.put("length", item.getLength());
        values.put("time_added", System.currentTimeMillis());
        // insert returns the new row id, or -1 when the insert fails, and that value is stored in
        // the item either way.
        item.setId((int) getWritableDatabase().insert("saved_recordings", null, values));
        if (listener != null) {
            // The listener runs on the caller's thread before addRecording returns.
            listener.onNewDatabaseEntryAdded();
        }
    }

    /**
     * The helper is closed first so that the database file is not held open while it is deleted.
     */
    public void deleteDatabases() {
        close();
        context.deleteDatabase(DATABASE_NAME);
    }
}
