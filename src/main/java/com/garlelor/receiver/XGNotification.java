/*
 * Holds the fields of one notification; NotificationService reads the package-private fields
 * directly when saving.
 */
package com.garlelor.receiver;

/**
 * 一条已展示的推送通知，由NotificationService存入数据库
 */
public class XGNotification {
	/**
	 * msg_id is a long and is stored in the INTEGER msg_id column.
	 */
	long msg_id;
	String title;
	String content;
	int notificationActionType;
	String activity;
	String update_time;

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
