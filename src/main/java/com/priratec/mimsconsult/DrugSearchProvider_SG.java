/*
 * Feeds drug-name suggestions to Android's search framework. Each suggestion query takes the typed
 * text from the URI. Only when the device is connected and a cached API version map exists does it
 * run SingaporeSuggestionTask with the saved email, password, text and supported version, wait for
 * its list and copy each entry into a two-column cursor. Otherwise the cursor comes back empty.
 */
package com.priratec.mimsconsult;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DrugSearchProvider_SG extends ContentProvider {
	private com.priratec.mimsconsult.utils.AppPreferences session;
	/**
	 * Overwritten on each connected query; the local query variable in query() shadows this field.
	 */
	private String email, password, query;

	private com.handmark.pulltorefresh.library.internal.NetworkChecker connectivity;

	/**
	 * Every returned cursor, empty or not, has exactly these two columns.
	 */
	private static final String[] columns = { SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

	private static UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 0 is the only match, for this authority with the bare suggest path.
		uriMatcher.addURI("com.priratec.mimsconsult.DrugSearchProvider_SG_LIVE", SearchManager.SUGGEST_URI_PATH_QUERY, 0);
	}

	/**
	 * Handles a query to the search suggestions provider.
	 * 
	 * @param url
	 *            the URI to query.
	 */
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrderIn) {							
		
		final String query = url.getLastPathSegment();
		// Empty text leaves only the suggest path segment, so there is nothing to suggest.
		if (url.getPathSegments().size() == 1 && SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
			return new MatrixCursor(columns);
		}
       
       session = new com.priratec.mimsconsult.utils.AppPreferences(getContext().getApplicationContext());
       
       connectivity = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getContext().getApplicationContext());
             
       MatrixCursor suggestions = new MatrixCursor(columns);
       
       // suggestions are only fetched when the network is available
       if (connectivity.isConnected()) {
    	      // Read under the keys email and password; an absent key gives null, which is passed
    	      // on as is.
    	      HashMap<String, String> userDetails = session.getSavedCredentials();

    	      this.email = userDetails.get("email");
    	      this.password = userDetails.get("password");

    	      this.query = query;

    		      com.priratec.mimsconsult.utils.CacheStore apiConfig = new com.priratec.mimsconsult.utils.CacheStore(getContext()
    			           .getApplicationContext(), 5);
    	      HashMap<String, String> api = apiConfig.getApiVersion();
    	      // A null map skips the task, so the empty cursor is returned.
    	      if (api != null) {
    	    	  String supported_version = api.get("supported_version");
    	    	  
    	        try {
    			                  // Arguments go in the order email, password, text, supported
    			                  // version; the provider itself goes to the task's constructor.
    			                  AsyncTask<String, ?, ?> suggestionTask = new SingaporeSuggestionTask(this).execute(email, password, query, supported_version);
    			                  // get() blocks until the task finishes, so query() returns only
    			                  // once the list is in.
    			                  ArrayList<String> suggestionList = (ArrayList<String>) suggestionTask.get();
    			                  if (suggestionList != null && suggestionList.size() > 0) {
    			                        for (String suggestion : suggestionList) {
    			                               // Both columns get the same text, so a chosen
    			                               // suggestion carries it as its intent data id.
    			                               suggestions.addRow(new Object[] { suggestion, suggestion });
    			                        }
    			                  }
    		                  } catch (Exception e1) {
    		                         // Interruption, task failure or a result that is not an
    		                         // ArrayList is printed and swallowed.
    		                         e1.printStackTrace();
    		                  }
    	      }
       }
		return suggestions;
	}

	/**
	 * Not supported.
	 * 
	 * @return always false
	 */
	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Not supported.
	 * 
	 * @return always null
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
			return null;
	}

	/**
	 * Not supported.
	 * 
	 * @return always 0
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Not supported.
	 * 
	 * @return always 0
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Returns the search suggestion MIME type for the suggestion URI.
	 */
	@Override
	public String getType(Uri uri) {
		// Anything but the registered authority and suggest path throws.
		switch (DrugSearchProvider_SG.uriMatcher.match(uri)) {
		case 0:
			return SearchManager.SUGGEST_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
