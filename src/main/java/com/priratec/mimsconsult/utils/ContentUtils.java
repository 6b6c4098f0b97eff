/*
 * Shared helpers for screens: a share dialog that routes content to installed apps, the email
 * screen or a web share URL; logout and restart; rendering article JSON through a bundled Mustache
 * template into a WebView; and small date, duration, text and query-string formatters. The share
 * path runs from shareText, which builds an ACTION_SEND intent, into createShareDialog, which
 * fills the static shareTargets, shareTargetList and label fields that its click listener reads
 * later. Most helpers are static. createLogoutDialog, loadNewsPage and loadNewsPageWithBase are
 * instance methods and need a ContentUtils object.
 */
package com.priratec.mimsconsult.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.ConferenceDetailActivity;
import com.priratec.mimsconsult.DiseaseFocusDetailActivity;
import com.priratec.mimsconsult.EmailActivity;
import com.priratec.mimsconsult.LoginActivity;
import com.priratec.mimsconsult.MIMSConsultActivity;
import com.priratec.mimsconsult.MultimediaDetailActivity;
import com.priratec.mimsconsult.NewsDetailActivity;
import com.priratec.mimsconsult.PubConferenceDetailActivity;
import com.priratec.mimsconsult.PubIndustryHighlightDetailActivity;
import com.priratec.mimsconsult.PubNewsCMEDetailActivity;
import com.priratec.mimsconsult.SettingsActivity;
import com.priratec.mimsconsult.ShareType;
import com.priratec.mimsconsult.VideoPageActivity;
import com.priratec.mimsconsult.VideoPlayerActivity;
import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.services.PdfDownloadTask;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public final class ContentUtils {

    /**
     * A map of share target labels to package names or share URLs.
     */
    static HashMap shareTargets = new HashMap();

    /**
     * These are defaults; createShareDialog overwrites all four with localized strings, so they
     * hold these English values until the first dialog is built.
     */
    private static String facebookLabel = "Facebook";
    private static String twitterLabel = "Twitter";
    static String emailLabel = "Email";
    static String weiboLabel = "Weibo";

    /**
     * Labels of the most recent share dialog, in display order. The click listener maps the tapped
     * index back through this list, so it must not be rebuilt while an earlier dialog is still
     * open.
     */
    static ArrayList shareTargetList;

    public ContentUtils() {
        String[] knownPackages = {"com.facebook.katana", "com.twitter.android"};
    }

    /**
     * Whole minutes from d1 to d2, truncated toward zero by integer division: 150000 ms gives 2,
     * and a d2 earlier than d1 gives a negative count.
     */
    public static int minutesBetween(Date d1, Date d2) {
        long diff = (d2.getTime() - d1.getTime());
        return (int) (diff / (60 * 1000));
    }

    /**
     * Builds the share dialog for sharingIntent but does not show it. The list holds labels of
     * installed activities whose package appears as a value in shareTargets, followed by
     * weiboLabel and emailLabel, which are always present and always last. shareUrl is passed on
     * to the email screen for article detail pages.
     */
    private static Dialog createShareDialog(final Activity activity, final Intent sharingIntent, final String shareUrl) {
        final Context appContext = activity.getApplicationContext();

        // Labels are reloaded from resources on every call, so the list and the label comparisons
        // in the listener use the current locale's text.
        facebookLabel = appContext.getString(R.string.str_facebook);
        twitterLabel = appContext.getString(R.string.str_twitter);
        emailLabel = appContext.getString(R.string.str_email);
        weiboLabel = appContext.getString(R.string.str_weibo);
        // Put again under the freshly loaded label each time; the click handler replaces [URL] and
        // [TITLE].
        shareTargets.put(weiboLabel, "http://service.weibo.com/share/share.php?url=[URL]&appkey=&title=[TITLE]&pic=&ralateUid=&language=zh_cn");

        AlertDialog.Builder shareDialogBuilder = new AlertDialog.Builder(activity);

        // Asks the package manager for activities that can handle the send intent;
        // MATCH_DEFAULT_ONLY keeps those that accept the default category, as startActivity
        // requires.
        List<ResolveInfo> resInfo = activity.getApplicationContext().getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        shareTargetList = new ArrayList();

        for(ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            // A package is listed only if its name equals a value in shareTargets. The inner loop
            // finds its label by reverse lookup and stops at the first entry with that value, but
            // a package with several matching activities is added once per activity.
            if(shareTargets.containsValue(packageName)) {
                for(Object entry : shareTargets.entrySet()) {
                    if(((Map.Entry) entry).getValue().equals(packageName)) {
                        shareTargetList.add(((Map.Entry) entry).getKey().toString());
                        break;
                    }
                }
            }
        }
        shareTargetList.add(weiboLabel);
        shareTargetList.add(emailLabel);

        // The array given to setItems fixes the display order, and which in onClick is an index
        // into this same list.
        shareDialogBuilder.setItems((CharSequence[]) shareTargetList.toArray(new CharSequence[shareTargetList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                String targetLabel = (String) shareTargetList.get(which);

                if(targetLabel.equals(appContext.getString(R.string.str_cancel))){
                    dialog.cancel();
                }
                else if(targetLabel.equals("Others")) {
                    activity.startActivity(sharingIntent);
                }
                else if(targetLabel.equals(emailLabel)) {
                    // The email screen chooses its content from EXTRA_EMAIL_TYPE. Activities
                    // outside the three groups below get an intent with no type or params extras.
                    Intent emailIntent = new Intent(appContext, EmailActivity.class);
                    HashMap params = null;

                    if (activity instanceof SettingsActivity || activity instanceof MIMSConsultActivity) {
                        emailIntent.putExtra(EmailActivity.EXTRA_EMAIL_TYPE, ShareType.SETTINGS);
                    } else if (activity instanceof VideoPlayerActivity || activity instanceof VideoPageActivity) {
                        // Video screens carry their item as a serializable HashMap under the
                        // "video" extra, which is passed on unchanged as EXTRA_PARAMS.
                        params = (HashMap) activity.getIntent().getSerializableExtra("video");
                        emailIntent.putExtra(EmailActivity.EXTRA_PARAMS, params);
                        emailIntent.putExtra(EmailActivity.EXTRA_EMAIL_TYPE, ShareType.VIDEOS);
                    } else if (activity instanceof NewsDetailActivity
                            || activity instanceof ConferenceDetailActivity
                            || activity instanceof DiseaseFocusDetailActivity
                            || activity instanceof PubIndustryHighlightDetailActivity
                            || activity instanceof PubNewsCMEDetailActivity
                            || activity instanceof PubConferenceDetailActivity
                            || activity instanceof MultimediaDetailActivity) {
                        // Article detail screens carry their item under "news". Only this group
                        // also receives the share URL, which is the text given to shareText before
                        // it was lowercased.
                        params = (HashMap) activity.getIntent().getSerializableExtra("news");
                        emailIntent.putExtra(EmailActivity.EXTRA_PARAMS, params);
                        emailIntent.putExtra(EmailActivity.EXTRA_EMAIL_TYPE, ShareType.NEWS);
                        emailIntent.putExtra(EmailActivity.EXTRA_SHARE_URL, shareUrl);
                    }

                    activity.startActivity(emailIntent);
                }
                else if(targetLabel.equals(weiboLabel)) {
                    // Starts from the share URL template stored under weiboLabel. Each activity
                    // group below fills [URL] and sets the title; any other activity leaves [URL]
                    // in place with an empty title.
                    String sharingText = shareTargets.get(targetLabel).toString();

                    String shareTitle = "";
                    if(activity instanceof SettingsActivity || activity instanceof MIMSConsultActivity) {
                        shareTitle = String.format("MIMS\u5e94\u7528\u7a0b\u5e8f\u662f\u6bcf\u4e2a\u4e34\u5e8a\u533b\u751f\u4e0d\u5fc5\u53ef\u5c11\u7684\u597d\u5e2e\u624b\u3002\u8bf7\u5230\u4ee5\u4e0b\u7f51\u5740\u514d\u8d39\u4e0b\u8f7d\uff1ahttps://play.google.com/store/apps/details?id=%s.mimsconsult.priratec.com", "CN");
                        // [URL] gets the same store page link that appears in the title, with "CN"
                        // substituted for %s.
                        sharingText = sharingText.replace("[URL]",
                                String.format("https://play.google.com/store/apps/details?id=%s.mimsconsult.priratec.com",
                                        "CN"));
                    } else if (activity instanceof VideoPlayerActivity || activity instanceof VideoPageActivity) {

                        // The video map must hold title, description and url entries; if one is
                        // missing, or the extra itself is absent, toString throws
                        // NullPointerException inside this click handler.
                        HashMap params = (HashMap) activity.getIntent().getSerializableExtra("video");
                        params.get("title").toString().split("[|]");

                        shareTitle = String.format("Watch this video: %s. %s",
                                params.get("title").toString(),
                                params.get("description").toString());

                        sharingText = sharingText.replace("[URL]", params.get("url").toString());
                    } else if(activity instanceof PubIndustryHighlightDetailActivity
                            || activity instanceof PubNewsCMEDetailActivity
                            || activity instanceof PubConferenceDetailActivity
                            || activity instanceof MultimediaDetailActivity) {
                        HashMap params = (HashMap) activity.getIntent().getSerializableExtra("news");
                        // The title comes from the title_display entry, and String.format prints
                        // null if that entry is absent. A missing url entry throws instead.
                        shareTitle = String.format("推荐文章 ”%s”", params.get("title_display"));
                        sharingText = sharingText.replace("[URL]", params.get("url").toString());
                    }

                    // [TITLE] is replaced last, after a branch may have set shareTitle, so other
                    // activities get the empty default.
                    sharingText = sharingText.replace("[TITLE]", shareTitle);

                    // Opens the filled share URL with ACTION_VIEW, and the system picks a handler
                    // for it, such as a browser.
                    Uri weiboUri = Uri.parse(sharingText);
                    Intent weiboIntent = new Intent(Intent.ACTION_VIEW, weiboUri);
                    activity.startActivity(weiboIntent);
                }
                else {
                    // Any other label is an installed-app target. Restricting the send intent to
                    // the mapped package sends the content straight to that app. setPackage
                    // changes sharingIntent itself, so the package stays set for any later use of
                    // that intent.
                    sharingIntent.setPackage(shareTargets.get(targetLabel).toString());
                    activity.startActivity(Intent.createChooser(sharingIntent, "Share with"));
                }
            }
        });

        AlertDialog shareDialog = shareDialogBuilder.create();
        return shareDialog;
    }

    /**
     * Gets the time one year before the current time, formatted in UTC.
     *
     * @return the date time one year ago in UTC in String format
     *
     */
    public static String oneYearAgoUtc() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.YEAR, -1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.format(new Date());
        // The zone is set before the final format, so the result is the UTC wall time written
        // without a Z or offset; callers must treat it as UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    /**
     * Converts duration in seconds to friendly length of time
     */
    public static String formatDuration(int seconds) {
        // Splits the total by remainders into seconds, minutes and hours. Hours wrap at 24, so
        // days are not shown: 90061 seconds is 25 hours, 1 minute and 1 second, and prints as "1
        // hour 1 mins 1 sec".
        int sec = seconds % 60;
        int min = ((seconds / 60) % 60);
        int hour = (seconds / (60 * 60)) % 24;
        // The hour part is left out when it is zero, so 125 seconds prints "2 mins 5 sec".
        if (hour != 0) {
            return String.format("%d hour %d mins %d sec", hour, min, sec);
        } else {
            return String.format("%d mins %d sec", min, sec);
        }
    }

    /**
     * Ellipsize the text for the given text and available space for text to fill in.
     * This method will only add an ellipsize character at the end of text.
     *
     * @param paint     A TextPaint to be used in measurement. You can use
     *                  {@link android.widget.TextView#getPaint() getPaint()} to get this parameter.
     * @param text      A String to measure and ellipsize.
     * @param maxWidth  The available space for the text to fill in (in pixels).
     *                  You can use {@link View#getWidth() getWidth()} to get this parameter.
     */
    public static String ellipsize(TextPaint paint, String text, int maxWidth) {
        // breakText counts how many leading characters fit in maxWidth, and one is subtracted. If
        // that count plus one already covers the whole text, the text is returned unchanged.
        int possibleLength = paint.breakText(text, true, maxWidth, null) - 1;
        if (possibleLength + 1 >= text.length()) {
            return text;
        }

        // Otherwise keeps up to twice the fitting count, capped at the text length, then swaps the
        // last three kept characters for "...". If 10 characters fit in a 30-character text,
        // possibleLength is 9, 18 characters are kept, and the result is 15 of them plus "...".
        // When nothing fits, Math.max yields an empty prefix and the result is just "...".
        String ellipsized = text.substring(0, Math.max(0, text.length() >= possibleLength * 2 ? possibleLength * 2 : text.length()));
        ellipsized = ellipsized.substring(0, Math.max(0, ellipsized.length() - 3)) + "...";

        return ellipsized;
    }

    /*
     * Builds a key string for a medical event, with all apostrophes removed.
     */
    public static String buildEventKey(MedicalEvent cme){
        // Joins the four fields with no separator; by Java string concatenation, a null field adds
        // the text "null".
        String e = cme.id + cme.parentGuid + cme.title +cme.startDate;
        // Every apostrophe is removed, so a title containing it's contributes its.
        e = e.replace("\'","");
        return e;
    }

    /**
     * Wraps the contents of each sub and sup element in small, so H<sub>2</sub>O becomes
     * H<sub><small>2</small></sub>O. Only all-uppercase and all-lowercase tags without attributes
     * match, because the opening tag text must match exactly.
     */
    public static String addSmallToScripts(String text){
        return text.replace("<SUB>", "<SUB><small>").replace("</SUB>", "</small></SUB>")
        .replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>")
        .replace("<SUP>", "<SUP><small>").replace("</SUP>", "</small></SUP>")
                .replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");
    }

    /**
     * Helper function to join all the query params into one string, i.e. 'page=1&limit=10'
     */
    public static String joinParams(List params) {
        // Values are appended without URL encoding, unlike encodeParams. Elements must be
        // NameValuePair or the cast throws. An empty list yields an empty string, and no separator
        // follows the last pair, so [a=1, b=2] gives a=1&b=2.
        String jparams = "";
        for (int i = 0; i < params.size(); i++) {
            jparams += ((NameValuePair) params.get(i)).getName() + "="
                    + ((NameValuePair) params.get(i)).getValue()
                    + (i == params.size() - 1 ? "" : "&");
        }
        return jparams;
    }

    /**
     * Counts each specialty across articles. Each article is a HashMap whose optional
     * "specialties" entry is an ArrayList. Returns one map per distinct specialty in first-seen
     * order, with "name" and a "count" stored as a String. For example, articles with [A, B] and
     * [A] give A with "2", then B with "1". A repeat inside one article is counted each time, and
     * an empty input gives an empty list.
     */
    public static ArrayList countSpecialties(ArrayList articles) {
        ArrayList list = new ArrayList();
        ArrayList specialties = new ArrayList();
        HashMap counts = new HashMap();
        for (Object article : articles) {
            ArrayList currSpecs = (ArrayList) ((HashMap) article).get("specialties");
            if (currSpecs != null) {
                for (int i = 0; i < currSpecs.size(); i++) {
                    if (!specialties.contains(currSpecs.get(i))) {
                        specialties.add(currSpecs.get(i));
                        // A new specialty starts at zero so the increment can unbox its count. The
                        // increment reads the count back with the raw element, which finds the
                        // toString key when elements are Strings.
                        counts.put(currSpecs.get(i).toString(), 0);
                    }
                    counts.put(currSpecs.get(i).toString(), ((Integer) counts.get(currSpecs.get(i))) + 1);
                }
            }
        }

        if (specialties.size() != 0) {
            for (int j = 0; j < specialties.size(); j++) {
                HashMap hm = new HashMap();
                hm.put("name", specialties.get(j).toString());
                hm.put("count", ((Integer) counts.get(specialties.get(j).toString())).toString());
                list.add(hm);
            }
        }

        return list;
    }

    /**
     * Builds a plain-text ACTION_SEND intent and shows the share dialog for it. The subject is
     * textTitle and the body is textShare lowercased; createShareDialog passes on the
     * original-case textShare as the share URL for article emails.
     */
    public static void shareText(Activity activity, String textTitle, String textShare) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, textTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, textShare.toLowerCase());
        sharingIntent.setType("text/plain");
        Dialog shareWindow = createShareDialog(activity, sharingIntent, textShare);
        shareWindow.show();
    }

    /**
     * Function to hide keyboard
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token should come from a view in the window that currently holds input focus, for
        // example through getWindowToken.
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Logs out through prefs, sets the splash-shown flag through a fresh AppPreferences on the
     * application context, then restarts at the main screen with the login screen on top. The Yes
     * button of createLogoutDialog runs the same steps.
     */
    public static void logoutAndRestart(AppPreferences prefs, Activity activity){
        prefs.logout();
        AppPreferences appPrefs =  new AppPreferences(activity.getApplicationContext());
        appPrefs.setSplashShown(true);

        Intent intent = new Intent(activity.getApplicationContext(), MIMSConsultActivity.class);
        // clear the activities above the main screen
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        // Started after the main screen, so the login screen lands above it in the task.
        intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns a builder, not a dialog, so the caller must create and show it. Yes repeats the
     * logoutAndRestart steps with its own AppPreferences. No does nothing beyond the dismissal
     * that an AlertDialog button click brings.
     */
    public final AlertDialog.Builder createLogoutDialog(final Activity activity){
        final AppPreferences prefs =  new AppPreferences(activity.getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.settings_logout_confirmation);
        builder.setIcon(R.drawable.question);
        builder.setPositiveButton(activity.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                prefs.logout();
                AppPreferences appPrefs =  new AppPreferences(activity.getApplicationContext());
                appPrefs.setSplashShown(true);

                Intent intent = new Intent(activity.getApplicationContext(), MIMSConsultActivity.class);
                // clear the activities above the main screen
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

                intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                activity.startActivity(intent);
            }});
        builder.setNegativeButton(activity.getString(R.string.str_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }});

        return builder;
    }

    /*
     * This function hooks the registered tags with the Javascript methods declared in the News Viewer
     */
    public final void loadNewsPage(final Activity activity, final View fragment, String strJsonMap) {
        ObjectMapper mapper = new ObjectMapper();

        try {
            // Jackson turns nested JSON objects and arrays into maps and lists; invalid JSON goes
            // to the outer catch.
            final HashMap<String, Object> mapArticles = mapper.readValue(strJsonMap, HashMap.class);
              try {
                    InputStream newsTemplate;
                    newsTemplate = activity.getAssets().open("news.mustache");

                    BufferedReader br = new BufferedReader(new InputStreamReader(newsTemplate));
                    Template tmpl;
                    try {
                        // emptyStringIsFalse(true) makes an empty string value skip a section as
                        // if it were false, so blank fields can hide template blocks. The finally
                        // block closes the reader even if compilation fails.
                        tmpl = Mustache.compiler().emptyStringIsFalse(true).compile(br);
                    } finally {
                        br.close();
                    }

                    final WebView webpage = (WebView) fragment.findViewById(R.id.webpage);
                    webpage.setVisibility(View.VISIBLE);
                    webpage.getSettings().setJavaScriptEnabled(true);
                    // The handler gets the parsed map, so page calls act on the same data that was
                    // rendered.
                    webpage.addJavascriptInterface(new WebAppInterfaceHandler(activity.getApplicationContext(),
                            (HashMap<String, Object>) mapArticles), "Android");
                    // The asset base URL lets relative references in the rendered HTML, such as
                    // styles and images, resolve against the bundled assets.
                    webpage.loadDataWithBaseURL("file:///android_asset/", tmpl.execute(mapArticles), "text/html", "UTF-8", null);
                    final ProgressBar progressBar = (ProgressBar) fragment.findViewById(R.id.progressBar);
                    webpage.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                            // Only the suffix is checked, so a PDF link with a query string after
                            // .pdf opens externally instead.
                            if (url.endsWith(".pdf")) {
                                (new PdfDownloadTask(activity.getApplicationContext(), url)).execute();
                            } else {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            }
                            // Returning true stops the WebView from loading the URL itself, so the
                            // rendered article stays on screen.
                            return true;
                        }
                    });

                }catch(Exception e) {
                    e.printStackTrace();
                    fragment.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.str_unexpected_error_desc, Toast.LENGTH_LONG).show();
                }

        } catch (Exception e) {
            // Reached when strJsonMap cannot be parsed; the user sees the same result as with the
            // inner handler.
            e.printStackTrace();
            fragment.findViewById(R.id.progressBar).setVisibility(View.GONE);
            Toast.makeText(activity, R.string.str_unexpected_error_desc, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * This function hooks the registered tags with the Javascript methods declared in the News Viewer
     */
    public final void loadNewsPageWithBase(final Activity activity, final View fragment, String strJsonMap) {
        ObjectMapper mapper = new ObjectMapper();

        try {
            final HashMap<String, Object> mapArticles = mapper.readValue(strJsonMap, HashMap.class);
                try {
                    InputStream newsTemplate = null;
                    newsTemplate = activity.getAssets().open("news.mustache");

                    BufferedReader br = new BufferedReader(new InputStreamReader(newsTemplate));
                    Template tmpl;
                    try {
                        tmpl = Mustache.compiler().emptyStringIsFalse(true).compile(br);
                    } finally {
                        br.close();
                    }
                    final WebView webpage = (WebView) fragment.findViewById(R.id.webpage);
                    webpage.setVisibility(View.VISIBLE);
                    webpage.getSettings().setJavaScriptEnabled(true);
                    webpage.addJavascriptInterface(new WebAppInterfaceHandler(activity.getApplicationContext(),
                            (HashMap<String, Object>) mapArticles), "Android");

                    AppPreferences appPrefs = new AppPreferences(activity.getApplicationContext());
                    tmpl.execute(mapArticles);
                    // With a history URL, the WebView's back history records this page under that
                    // URL instead of about:blank.
                    webpage.loadDataWithBaseURL("file:///android_asset/", tmpl.execute(mapArticles), "text/html", "UTF-8",
                            "file:///android_asset/");
                    final ProgressBar progressBar = (ProgressBar) fragment.findViewById(R.id.progressBar);
                    webpage.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.str_unexpected_error_desc, Toast.LENGTH_LONG).show();
                }

        } catch (Exception e) {
            e.printStackTrace();
            fragment.findViewById(R.id.progressBar).setVisibility(View.GONE);
            Toast.makeText(activity, R.string.str_unexpected_error_desc, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like joinParams, but each value goes through URLEncoder.encode: spaces become + and
     * reserved characters are escaped, so q="a b&c" becomes q=a+b%26c. Names are appended as they
     * are. The single-argument encode uses the platform default charset. The StringBuilder is
     * returned so the caller can append further.
     */
    public static StringBuilder encodeParams(List nvps) {
        StringBuilder encodedParams = new StringBuilder();

        boolean isFirst = true;
        for (int i = 0; i < nvps.size(); i++) {
            String name = ((NameValuePair) nvps.get(i)).getName();

            if (!isFirst) {
                encodedParams.append('&');
            }

            encodedParams.append(name).append('=').append(URLEncoder.encode(((NameValuePair) nvps.get(i)).getValue()));
            isFirst = false;
        }

        return encodedParams;
    }

    /**
     * Parses a 12-hour time in the pattern MM/dd/yyyy hh:mm:ss followed by an AM or PM marker, in
     * the device's default time zone. If parsing fails, the stack trace is printed and the current
     * time, set before the attempt, is returned.
     */
    public static Date parseDate(String stringDate){
        Date convertedDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
        try {
            convertedDate = format.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println(convertedDate);
        return convertedDate;
    }

    /**
     * Reads year, month and day from fixed positions, so strDate must start with a yyyy-MM-dd
     * form. A shorter string throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException. The result is the full month name and the year in the default locale,
     * so a month part of 07 prints the seventh month's name.
     */
    public static String formatMonthYear(String strDate){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int y = Integer.parseInt(strDate.substring(0, 4));
        // Calendar months are zero-based, so the month from the text is reduced by one.
        int m = Integer.parseInt(strDate.substring(5, 7)) - 1;
        int d = Integer.parseInt(strDate.substring(8, 10));
        // set keeps the hour and minute of the current UTC time. This does not move the date,
        // because formatting also uses UTC.
        cal.set(y, m, d);

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        sdf.format(new Date());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    /**
     * Finds inline onclick links that call Android.callJSONParameter and, within each match, turns
     * the HTML apostrophe entity before s into a backslash-escaped quote, so the decoded attribute
     * carries \'s to the JavaScript.
     */
    public static String fixPossessiveQuotes(String content){

        ArrayList<String> elements = new ArrayList<String>();
        String newContent = new String(content);

        // The greedy .* runs to the last &#39;s on the same line, because . does not match line
        // breaks. One match can therefore span several links, and the replacement then covers
        // every entity occurrence inside it.
        Pattern p = Pattern.compile("<a onclick=\"Android.callJSONParameter.*&#39;s");
        Matcher m = p.matcher(newContent);
        while (m.find()) {
          elements.add(m.group(0));
        }

        // Matches are collected from the copy first and then replaced in content. String.replace
        // changes every occurrence of the matched text.
        for (int i = 0; i < elements.size(); i++){
            String original = elements.get(i);
            String newElement = original.replace("&#39;s", "\\'s");
            content = content.replace(original, newElement);
        }
        return  content;
    }
}
