/*
 * Defines the app's broadcast action names and builds the intents for per-item file events. Each
 * action is the running application's package name plus a fixed suffix. The five builders each
 * create an intent for one action and put the item's id under the key "extra.id", so a receiver
 * for any of these actions reads that same key.
 */
package com.velvovik.cloud.net;

import android.content.Intent;

import com.velvovik.library.CustomApplication;

public class BroadcastIntents {

	/**
	 * Read once when the class is first loaded, so CustomApplication.getInstance() must already
	 * return the application by then. Every action below is derived from it: a package "a.b" gives
	 * ACTION_OPEN "a.b.open". Because the values are computed at run time, they are not
	 * compile-time constants and cannot be used as switch case labels.
	 */
	static final String packageName = CustomApplication.getInstance().getPackageName();

	public static final String ACTION_OPEN = packageName + ".open";

	public static final String ACTION_SHARE = packageName + ".share";

	public static final String ACTION_DOWNLOAD = packageName + ".download";

	public static final String ACTION_UPLOAD = packageName + ".upload";

	public static final String ACTION_VERSION_VIEW = packageName + ".version_view";

	public static final String ACTION_AUTHENTICATE_COMPLETE = packageName + ".authenticate_complete";

	public static final String ACTION_REFRESH_DIALOG = packageName + ".refresh_dialog";

	public static final String ACTION_REFRESH_CONTACT = packageName + ".refresh_contact";

	public static final String ACTION_REFRESH_LIBRARY = packageName + ".refresh_library";

	public static final String ACTION_REFRESH_LIBRARY_BY_MOUNT_ID = packageName + ".refresh_library_by_mount_id";

	public static final String ACTION_FINISH_LIBRARY_BY_MOUNT_ID = packageName + ".finish_library_by_mount_id";

	public static final String ACTION_REFRESH_SETTING = packageName + ".refresh_setting";

	public static final String ACTION_REFRESH_COMMON = packageName + ".refresh_common";

	public static final String ACTION_REFRESH_LIBRARY_SETTING = packageName + ".refresh_library_setting";

	public static final String ACTION_REFRESH_LIBRARY_MEMBERS_OR_GROUPS = packageName + ".refresh_library_members_or_groups";

	public static final String ACTION_REFRESH_LIBRARY_MEMBERS = packageName + ".refresh_library_members";

	public static final String ACTION_REFRESH_LIBRARY_FILE_STYLE = packageName + ".refresh_library_file_style";

	public static final String ACTION_FINISH_MEMBER_SELECT = packageName + ".finish_member_select";

	public static final String ACTION_REFRESH_ENT_CONTACT = packageName + ".refresh_ent_contact";

	public static final String ACTION_ERROR = packageName + ".error";

	/**
	 * Create intent for download broadcast.
	 */
	public static final Intent buildDownloadIntent(DownloadInfo info) {
		// Only info.id is copied into the intent, so a receiver gets no other DownloadInfo field.
		// A null info throws NullPointerException on this field access.
		Intent intent = new Intent(BroadcastIntents.ACTION_DOWNLOAD);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	/**
	 * Same shape as the download builder but with ACTION_UPLOAD; it also takes a DownloadInfo and
	 * sends only its id.
	 */
	public static final Intent buildUploadIntent(DownloadInfo info) {
		Intent intent = new Intent(BroadcastIntents.ACTION_UPLOAD);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	/**
	 * The open, share and version-view builders below differ from each other only in the action
	 * string.
	 */
	public static final Intent buildOpenIntent(DownloadInfo info) {
		Intent intent = new Intent(ACTION_OPEN);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	public static final Intent buildShareIntent(DownloadInfo info) {
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	public static final Intent buildVersionViewIntent(DownloadInfo info) {
		Intent intent = new Intent(ACTION_VERSION_VIEW);
		intent.putExtra("extra.id", info.id);
		return intent;
	}
}
