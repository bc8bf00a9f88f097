/*
 * Stores each displayed push notification as one row in a local SQLite table, reached through a
 * single process-wide instance.
 */
package com.garlelor.receiver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存已展示的推送通知（SQLite）
 */
public class NotificationService extends SQLiteOpenHelper {
	public static final String DB_NAME = "XGNotification.db";
	private static NotificationService instance;

	private NotificationService(Context context) {
		// The application context is used so that the long-lived singleton does not hold on to the
		// calling activity.
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	public static synchronized NotificationService getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationService(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
				+ " content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(XGNotification n) {
		// Values are passed as bind arguments, so quotes in a title or content cannot break the
		// statement.
		getWritableDatabase().execSQL("INSERT INTO notification (msg_id, title, content, activity,"
				+ " notificationActionType, update_time) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { n.msg_id, n.title, n.content, n.activity, n.notificationActionType, n.update_time });
	}
}
