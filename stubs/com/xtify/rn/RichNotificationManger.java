/*
 * Stand-in for the Xtify rich-notification manager (an outside push service, not served here): it shows
 * a pushed message as a status-bar notification, its title and text taken from the message's extras
 * "title" and "message".
 */
package com.xtify.rn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public final class RichNotificationManger {
	private static int nextId = 1;

	private RichNotificationManger() {
	}

	public static synchronized void processNotifExtras(Context context, Bundle msgExtras) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msgExtras.getString("title"))
				.setContentText(msgExtras.getString("message"))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(nextId++, notification);
	}
}
