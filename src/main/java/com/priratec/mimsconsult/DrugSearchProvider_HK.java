/*
 * Supplies drug-name suggestions like the CN provider, but under its own authority and with
 * DrugSuggestionHkTask. It writes the SearchManager constants as literals. It also returns an
 * empty cursor at once when the URI carries no typed text. Otherwise, when the device is online
 * and a cached API config exists, query blocks on the task and turns each returned word into a row
 * whose text and intent data are the word itself.
 */
package com.priratec.mimsconsult;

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

public class DrugSearchProvider_HK extends ContentProvider
{
  private static final int SEARCH = 0;
  private static final String[] columns = { "suggest_text_1", "suggest_intent_data_id" };
  private static UriMatcher uriMatcher = new UriMatcher(-1);
  private AppPreferences userSession;
  private com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;
  private String email;
  private String password;
  private String searchTerm;

  static {
    // The literal path is SearchManager.SUGGEST_URI_PATH_QUERY, and 0 is the SEARCH code.
    uriMatcher.addURI("com.priratec.mimsconsult.DrugSearchProvider_HK_LIVE", "search_suggest_query", 0);
  }

  public int delete(Uri paramUri, String paramString, String[] paramArrayOfString)
  {
    return 0;
  }

  /**
   * The literal type equals SearchManager.SUGGEST_MIME_TYPE. Any other match result, including -1
   * for no match, falls through to the exception.
   */
  public String getType(Uri uri) { switch (uriMatcher.match(uri)) {
    case 0:
      return "vnd.android.cursor.dir/vnd.android.search.suggest";
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }

  public Uri insert(Uri uri, ContentValues contentvalues)
  {
    return null;
  }

  public boolean onCreate()
  {
    return false;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    ArrayList words = null;
    String keyword = uri.getLastPathSegment();
    // Empty text leaves only the suggest path segment, so there is nothing to suggest.
    if ((uri.getPathSegments().size() == 1) && ("search_suggest_query".equals(keyword)))
      return new MatrixCursor(columns);
    // For example, search_suggest_query/abc has two segments, so the check above passes and "abc"
    // becomes the keyword sent to the task.
    this.userSession = new AppPreferences(getContext().getApplicationContext());
    this.networkChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getContext().getApplicationContext());
    MatrixCursor cursor = new MatrixCursor(columns);
    if (this.networkChecker.isConnected()) {
      HashMap info = this.userSession.getSavedCredentials();
      this.email = ((String)info.get("email"));
      this.password = ((String)info.get("password"));
      this.searchTerm = keyword;

      CacheStore cacheStore = new CacheStore(getContext().getApplicationContext(), 5);
      HashMap config = cacheStore.getApiVersion();
      if (config != null) {
        String supportedVersion = (String)config.get("supported_version");

        DrugSuggestionHkTask task = new DrugSuggestionHkTask(this);

        try
        {
          // get() blocks the calling thread until the task finishes. Any failure or interruption
          // is caught below and leaves the cursor without rows.
          words = (ArrayList)task.execute(new String[] { this.email, this.password, keyword, supportedVersion }).get();
          // A null or empty list adds no rows.
          if ((words != null) && (words.size() > 0))
            for (int i = 0; i < words.size(); i++) {
              String word = (String)words.get(i);
              cursor.addRow(new Object[] { word, word });
            }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    // Never null: when offline, when no config is cached or when the task fails, the cursor is
    // simply empty.
    return cursor;
  }

  /**
   * The provider is read-only: insert returns null, and update and delete report zero rows.
   */
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
