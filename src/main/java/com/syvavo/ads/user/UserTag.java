package com.syvavo.ads.user;

import android.content.Context;
import android.net.Uri;

import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

/**
 * Tags the user on the stats server, e.g. with an interest. Offline, the tag is kept for when the
 * device is online.
 */
public class UserTag {

	private static final String insert_user_tag_url = "insert-user-tag/";

	public static void sendUserTag(Context context, String tag) {
		if (NetworkUtil.isOnline(context)) {
			User.sendToStatsServer(context, insert_user_tag_url, "&tag=" + Uri.encode(tag), null);
		} else {
			OfflineCache.saveUserTag(context, tag);
		}
	}
}
