package com.github.clans.fab;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The app's helper for cached objects and for the bookmark/history broadcasts: toBytes(Object) and
 * fromBytes(byte[]) turn a Serializable into the bytes stored in a SQLite BLOB and back;
 * sendSelectedItems reports the items ticked in a bookmark/history list, notifyBookmarksChanged and
 * notifyHistoryChanged report that the bookmarks or the history of one kind (KEY_DRUGS, KEY_NEWS,
 * ...) changed.
 */
public final class CacheHelper {

	private static final String ACTION_SELECTED_CHECKBOX = "com.priratec.mimsconsult.GET_SELECTED_CHECKBOX";
	private static final String ACTION_BOOKMARK_CHANGED = "com.priratec.mimsconsult.BOOKMARK_NOTIFY_DATA_CHANGES";
	private static final String ACTION_HISTORY_CHANGED = "com.priratec.mimsconsult.HISTORY_NOTIFY_DATA_CHANGES";

	private CacheHelper() {
	}

	public static byte[] toBytes(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	public static Object fromBytes(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * The list goes as a copy, as a broadcast carries it on a device; KEY_CLASS_TYPE names the
	 * sending screen (BookmarkListView or HistoryListView).
	 */
	public static void sendSelectedItems(Context context, ArrayList selected, String dataType) {
		Intent intent = new Intent(ACTION_SELECTED_CHECKBOX);
		intent.putExtra("KEY_DATA_TYPE", dataType);
		intent.putExtra("KEY_DATA_TO_DELETE", selected != null ? new ArrayList(selected) : null);
		intent.putExtra("KEY_CLASS_TYPE", context.getClass().getSimpleName());
		context.sendBroadcast(intent);
	}

	public static void notifyBookmarksChanged(Context context, String dataType) {
		Intent intent = new Intent(ACTION_BOOKMARK_CHANGED);
		intent.putExtra("KEY_DATA_TYPE", dataType);
		context.sendBroadcast(intent);
	}

	public static void notifyHistoryChanged(Context context, String dataType) {
		Intent intent = new Intent(ACTION_HISTORY_CHANGED);
		intent.putExtra("KEY_DATA_TYPE", dataType);
		context.sendBroadcast(intent);
	}
}
