/*
 * Supplies drug-name search suggestions as a two-column MatrixCursor. Each row uses the word as
 * both its text and its intent data. When the device is online and a cached API config exists,
 * query runs DrugSuggestionCnTask with the saved credentials, the last path segment and the
 * supported version. It then blocks on get() until the word list arrives. Insert, update and
 * delete do nothing.
 */
package com.priratec.mimsconsult;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;

public class DrugSearchProvider_CN extends ContentProvider {
	private AppPreferences userSession;
	private com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;
	private String email, password, searchTerm;

	private static final int SEARCH = 0;
	/**
	 * These names equal SearchManager's SUGGEST_COLUMN_TEXT_1 and SUGGEST_COLUMN_INTENT_DATA_ID,
	 * which is how the search UI reads the rows.
	 */
	private static final String[] columns = { "suggest_text_1", "suggest_intent_data_id" };
	/**
	 * -1 is UriMatcher.NO_MATCH, the code returned for URIs that were never added.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(-1);

	static {
		uriMatcher.addURI("com.priratec.mimsconsult.DrugSearchProvider_CN_UAT", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH);
	}

	@Override
	public int delete(Uri paramUri, String paramString, String[] paramArrayOfString) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Only the suggest-query path under this authority maps to SEARCH. Every other URI makes
		// getType throw.
		switch (uriMatcher.match(uri)) {
		case SEARCH:
			return SearchManager.SUGGEST_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {		
		// query does not consult the matcher, so it treats any URI that reaches it as a suggestion
		// request for its last segment.
		String keyword = uri.getLastPathSegment();
		userSession = new AppPreferences(getContext().getApplicationContext());
		networkChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getContext().getApplicationContext());
		MatrixCursor cursor = new MatrixCursor(columns);

		if (networkChecker.isConnected() == true) {

			HashMap info = userSession.getSavedCredentials();
			email = (String) info.get("email");
			password = (String) info.get("password");
			searchTerm = keyword;

			CacheStore cacheStore = new CacheStore(getContext().getApplicationContext(), 5);
			HashMap config = cacheStore.getApiVersion();

			if (config != null) {
				String supportedVersion = (String) config.get("supported_version");

				DrugSuggestionCnTask task = new DrugSuggestionCnTask(this);
				
				try {					
					// get() blocks the calling thread until the task ends. A failure or
					// interruption is caught below, leaving the cursor empty.
					ArrayList words = (ArrayList) task.execute(new String[] { email, password, keyword, supportedVersion }).get();					
					if (words != null && words.size() > 0) {
						for (int i = 0; i < words.size(); i++) {
							String word = (String) words.get(i);
							cursor.addRow(new Object[] { word, word });
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// A cursor is always returned, empty when offline, when no config is cached or when the
		// task fails.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
