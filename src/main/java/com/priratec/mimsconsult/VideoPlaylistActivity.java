/*
 * Lists video playlists from Amazon or Vimeo, depending on AnalyticsTracker.getProvider(), and
 * opens a tapped playlist's videos in VideoListActivity. onCreate shows a progress dialog and
 * starts a loading task. The task's callbacks, onPlaylistLoaded and onResult, post
 * AmazonResultHandler or VimeoResultHandler with runOnUiThread, because those handlers change
 * views. The Vimeo path has two stages: a channel-list response picks a channel id and starts
 * VideoDetailTask. The pages of videos it returns accumulate in the shared videos list, up to
 * three pages, before the adapter is built. A section click saves that section's list in a
 * CacheStore and then launches the next screen.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.services.AmazonResultType;
import com.priratec.mimsconsult.services.PlaylistCallback;
import com.priratec.mimsconsult.services.PlaylistTask;
import com.priratec.mimsconsult.services.VideoCallback;
import com.priratec.mimsconsult.services.VideoChannelsTask;
import com.priratec.mimsconsult.services.VideoDetailTask;
import com.priratec.mimsconsult.services.VimeoResultType;
import com.priratec.mimsconsult.utils.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class VideoPlaylistActivity extends AbstractActivity implements VideoCallback, PlaylistCallback
{
    com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;
    /**
     * Used by both section click listeners for their network error alerts, as well as by onCreate.
     */
    com.priratec.mimsconsult.utils.ErrorDialogHelper dialogHelper6;
    /**
     * Created only when the network check in onCreate passes, and dismissed by the result handlers
     * once loading ends or fails.
     */
    ProgressDialog progressDialog;
    ListView playlistView;
    /**
     * Accumulates video maps across Vimeo pages 1 to 3 in arrival order; nothing in this class
     * removes entries from it.
     */
    ArrayList videos;

    public VideoPlaylistActivity()
    {
        dialogHelper6 = new com.priratec.mimsconsult.utils.ErrorDialogHelper();
        videos = new ArrayList();
    }

    private AdListener createAdListener()
    {
        // A new listener is made each time the banner is shown, both in onCreate and on every
        // configuration change.
        return new BannerAdListener(this);
    }

    @Override
    public final void onResult(HashMap hashmap, int i)
    {
        // The status is read but not checked. page_no and channel_id each default to "" when
        // absent, and all three values go with result type i to VimeoResultHandler on the UI
        // thread.
        String s = (String)hashmap.get("RESPONSE_STRING");
        hashmap.get("RESPONSE_STATUS");
        String s2 = "";
        if(hashmap.containsKey("page_no"))
            s2 = ((String)hashmap.get("page_no")).toString();
        String s3 = "";
        if(hashmap.containsKey("channel_id"))
            s3 = ((String)hashmap.get("channel_id")).toString();
        runOnUiThread(new VimeoResultHandler(this, i, s, s2, s3));
    }

    @Override
    public final void onPlaylistLoaded(HashMap hashmap, int i)
    {
        String s = (String)hashmap.get("RESPONSE_STRING");
        hashmap.get("RESPONSE_STATUS");
        // Only the body and the result type are passed on; Amazon responses carry no paging keys
        // here.
        runOnUiThread(new AmazonResultHandler(this, i, s));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // This runs when the activity handles the change itself, so the banner is requested again
        // against the same list view.
        showBannerAd(playlistView, createAdListener());
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.video_playlist);
        networkChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());
        new ArrayList();
        new ArrayList();
        ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
        actionbar.setTitle(R.string.videos_title);
        actionbar.setHomeAction(new VideoPlaylistBackAction(this));
        playlistView = (ListView)findViewById(R.id.playlist);
        // Only when isConnected() returns true are the dialog shown and a task started; otherwise the
        // network error alert is shown and the list stays empty.
        if(networkChecker.isConnected())
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.str_loading_playlist));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Reads back the API version map that VersionCheckTask saves under the same store
            // number 5.
            com.priratec.mimsconsult.utils.CacheStore cachestore = new com.priratec.mimsconsult.utils.CacheStore(getApplicationContext(), 5);
            cachestore.getApiVersion();
            // Amazon loads playlists with PlaylistTask; any other provider loads Vimeo channels
            // with VideoChannelsTask.
            if(AnalyticsTracker.getProvider() == VideoSource.AMAZON)
                (new PlaylistTask(this)).execute(new String[0]);
            else
                (new VideoChannelsTask(this)).execute(new Integer[0]);
        } else
        {
            dialogHelper6.showAlertDialog(this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
        }
        // The banner is requested whether or not the network check passed.
        showBannerAd(playlistView, createAdListener());
        new AnalyticsTracker().trackProperty(getApplication(), "Multimedia", "Multimedia", null, PropKey.NONE, 2);
    }

    public static String defaultChannel = "Others";

    /**
     * Reacts to the banner outcome. On failure it zeroes all of the list's layout margins; on
     * success it makes the ads_layout container visible.
     */
    static final class BannerAdListener extends AdListener
    {

        BannerAdListener(VideoPlaylistActivity videoplaylistactivity)
        {
            activity = videoplaylistactivity;
        }

        @Override
        public final void onAdFailedToLoad(int i)
        {
            // The cast requires the list's parent to be a RelativeLayout, or a ClassCastException
            // is thrown.
            android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)activity.playlistView.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, 0);
            activity.playlistView.setLayoutParams(layoutparams);
        }

        @Override
        public final void onAdLoaded()
        {
            ((RelativeLayout)activity.findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
        }

        private VideoPlaylistActivity activity;
    }

    /**
     * Handles one Vimeo response on the UI thread. Case 1 treats the body as a channel list and
     * starts the first page of videos. Case 2 treats it as one page of videos, adds them to the
     * activity's list and, on the last page, shows them.
     */
    static final class VimeoResultHandler
        implements Runnable
    {

        VimeoResultHandler(VideoPlaylistActivity videoplaylistactivity, int i, String s, String s1, String s2)
        {
            activity = videoplaylistactivity;
            pageType = i;
            responseString = s;
            pageNo = s1;
            channelId = s2;
        }

        @Override
        public final void run()
        {
            int index = 0;
            // pageType is 1-based; ResultTypeCases maps it to a case, and unmapped types fall
            // to default.
            switch(ResultTypeCases.vimeoCases[pageType - 1])
            {
            // Takes the id of the first channel whose name is "CHINA" and requests page "1" of it;
            // if none matches, an empty id is sent. The progress dialog stays open here, because
            // the video pages that follow dismiss it.
            case 1:
                try
                {
                    // A parse failure is caught below: the trace is printed and the dialog
                    // dismissed, leaving the list empty.
                    Map ahashmap[] = (Map[])new ObjectMapper().readValue(responseString, HashMap[].class);
                    int j = 0;
                    String s;
                    while(true)
                    {
                        if(j >= ahashmap.length)
                        {
                            s = "";
                            break;
                        }
                        ahashmap[j].get("name");
                        if("CHINA".equals("Hongkong") && ((String)ahashmap[j].get("name")).equals("Hong Kong"))
                        {
                            s = ahashmap[j].get("id").toString();
                            break;
                        }
                        if(((String)ahashmap[j].get("name")).equals("CHINA"))
                        {
                            s = ahashmap[j].get("id").toString();
                            break;
                        }
                        j++;
                    }
                    new VideoDetailTask(activity).execute(new String[] {s, "1"});
                    break;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    activity.progressDialog.dismiss();
                    break;
                }
            // The breaks inside the page 1 and page 2 branches leave the switch early, skipping
            // both adapter building and dialog dismissal until the last page arrives. For example,
            // 20 videos on page 1 request page 2; if page 2 has 13, the code falls through to
            // build an adapter from all 33. Page 3 never requests more, even when it holds 20.
            case 2:
                {
                    ObjectMapper objectmapper1 = new ObjectMapper();
                    try
                    {
                        HashMap ahashmap1[] = (HashMap[])objectmapper1.readValue(responseString, HashMap[].class);
                        // Store 11 receives the tapped section's list through saveVimeos;
                        // VideoPlayerActivity opens the same store number.
                        com.priratec.mimsconsult.utils.CacheStore cachestore = new com.priratec.mimsconsult.utils.CacheStore(activity.getApplicationContext(), 11);
                        long l = ahashmap1.length;
                        VideoDetailTask bb = new VideoDetailTask(activity);
                        // a full page of 20 videos means the next page is requested before the list is shown
                        if(pageNo.equals("1"))
                        {
                            for(int k = 0; k < ahashmap1.length; k++)
                                activity.videos.add(ahashmap1[k]);

                            if(l == 20L)
                            {
                                bb.execute(new String[] {channelId, "2"});
                                break;
                            }
                        } else
                        if(pageNo.equals("2"))
                        {
                            for(int l1 = 0; l1 < ahashmap1.length; l1++)
                                activity.videos.add(ahashmap1[l1]);

                            if(l == 20L)
                            {
                                bb.execute(new String[] {channelId, "3"});
                                break;
                            }
                        } else
                        if(pageNo.equals("3"))
                        {
                            for(int i2 = 0; i2 < ahashmap1.length; i2++)
                                activity.videos.add(ahashmap1[i2]);
                        }
                        // index starts at 0 from the top of run(), so this copies the whole
                        // accumulated list into the array the adapter takes.
                        HashMap ahashmap2[] = new HashMap[activity.videos.size()];
                        for(; index < activity.videos.size(); index++)
                            ahashmap2[index] = (HashMap)activity.videos.get(index);

                        VideoPlaylistAdapter videoplaylistadapter = new VideoPlaylistAdapter(activity, ahashmap2);
                        // setSelectionFromTop(j1 + 1, 0) puts the row after the one that was first
                        // visible at the top of the new list.
                        int j1 = activity.playlistView.getFirstVisiblePosition();
                        activity.playlistView.setAdapter(videoplaylistadapter);
                        activity.playlistView.setSelectionFromTop(j1 + 1, 0);
                        activity.playlistView.setOnItemClickListener(new VimeoSectionClickListener(this, videoplaylistadapter, cachestore));
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                    // Dismissed after both success and parse failure, so the screen is not left
                    // blocked on the last page.
                    activity.progressDialog.dismiss();
                    break;
                }
            default:
                break;
            }
        }

        final VideoPlaylistActivity activity;
        private int pageType;
        private String responseString;
        private String pageNo;
        private String channelId;
    }

    /**
     * Opens the tapped section. Position i indexes the adapter's section names, and the list
     * stored under that name in getSections() is saved with saveVimeos before VideoListActivity
     * starts.
     */
    static final class VimeoSectionClickListener implements AdapterView.OnItemClickListener
    {

        VimeoSectionClickListener(VimeoResultHandler videoplaylistactivity2, VideoPlaylistAdapter videoplaylistadapter, com.priratec.mimsconsult.utils.CacheStore cachestore)
        {
        	outer = videoplaylistactivity2;
        	adapter = videoplaylistadapter;
        	store = cachestore;
        }

        @Override
        public final void onItemClick(AdapterView adapterview, View view, int i, long l)
        {
            if(outer.activity.networkChecker.isConnected())
            {
            	Map map = adapter.getSections();
                String s = (String)adapter.getSectionNames().get(i);
                List list = (List)map.get(s);
                store.saveVimeos(list);
                Intent intent = new Intent(outer.activity.getApplicationContext(), VideoListActivity.class);
                // Only the section title, its position (as KEY_PLAYER_ID) and the provider name go
                // in the intent; the video list itself goes through the store.
                intent.putExtra("KEY_PLAYLIST_TITLE", (String)adapter.getSectionNames().get(i));
                intent.putExtra("KEY_PLAYER_ID", i);
                intent.putExtra("KEY_VIDEO_TYPE",AnalyticsTracker.getProvider().toString());
                outer.activity.startActivity(intent);
            } else
            {
            	// When isConnected() is false, nothing is stored and the network error alert is shown.
            	outer.activity.dialogHelper6.showAlertDialog(outer.activity, outer.activity.getString(R.string.str_network_error), outer.activity.getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
            }
        }

        private VideoPlaylistAdapter adapter;
        private com.priratec.mimsconsult.utils.CacheStore store;
        private VimeoResultHandler outer;
    }

    /**
     * Single-stage Amazon counterpart. Case 1 parses the whole playlist array at once with no
     * paging, builds the adapter, and gives the click listener a CacheStore opened with number 13.
     */
    static final class AmazonResultHandler
        implements Runnable
    {

        AmazonResultHandler(VideoPlaylistActivity videoplaylistactivity, int i,  String s)
        {
            activity = videoplaylistactivity;
            pageType = i;
            responseString = s;
        }

        @Override
        public final void run()
        {
            // pageType must be between 1 and the number of AmazonResultType values, or the array
            // index throws.
            switch(ResultTypeCases.amazonCases[pageType - 1])
            {
            case 1:
                {
                    ObjectMapper objectmapper = new ObjectMapper();
                    try
                    {
                        HashMap ahashmap[] = (HashMap[])objectmapper.readValue(responseString, HashMap[].class);
                        com.priratec.mimsconsult.utils.CacheStore cachestore = new com.priratec.mimsconsult.utils.CacheStore(activity.getApplicationContext(), 13);
                        VideoPlaylistAdapter videoplaylistadapter = new VideoPlaylistAdapter(activity, ahashmap);
                        int i = activity.playlistView.getFirstVisiblePosition();
                        activity.playlistView.setAdapter(videoplaylistadapter);
                        // As in the Vimeo handler, the row after the previously first visible one
                        // is placed at the top.
                        activity.playlistView.setSelectionFromTop(i + 1, 0);
                        activity.playlistView.setOnItemClickListener(new AmazonSectionClickListener(this, videoplaylistadapter, cachestore));
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    // Dismissed for every case 1 outcome, including a parse failure.
                    activity.progressDialog.dismiss();
                    break;
                }
            default:
                break;
            }
        }

        final VideoPlaylistActivity activity;
        private int pageType;
        private String responseString;
    }

    /**
     * Behaves like VimeoSectionClickListener, but saves the tapped section's list with saveAmazons
     * into the store built with number 13.
     */
    static final class AmazonSectionClickListener implements AdapterView.OnItemClickListener
    {

        AmazonSectionClickListener(AmazonResultHandler videoplaylistactivity3, VideoPlaylistAdapter videoplaylistadapter, com.priratec.mimsconsult.utils.CacheStore cachestore)
        {
        	outer = videoplaylistactivity3;
        	adapter = videoplaylistadapter;
        	store = cachestore;
        }

        @Override
        public final void onItemClick(AdapterView adapterview, View view, int i, long l)
        {
            if(outer.activity.networkChecker.isConnected())
            {
            	Map map = adapter.getSections();
                String s = (String)adapter.getSectionNames().get(i);
                List list = (List)map.get(s);
                store.saveAmazons(list);
                Intent intent = new Intent(outer.activity.getApplicationContext(), VideoListActivity.class);
                intent.putExtra("KEY_PLAYLIST_TITLE", (String)adapter.getSectionNames().get(i));
                intent.putExtra("KEY_PLAYER_ID", i);
                intent.putExtra("KEY_VIDEO_TYPE", AnalyticsTracker.getProvider().toString());
                outer.activity.startActivity(intent);
            } else
            {
            	// When isConnected() is false, nothing is stored and the network error alert is shown.
            	outer.activity.dialogHelper6.showAlertDialog(outer.activity, outer.activity.getString(R.string.str_network_error), outer.activity.getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
            }
        }

        private VideoPlaylistAdapter adapter;
        private com.priratec.mimsconsult.utils.CacheStore store;
        private AmazonResultHandler outer;
    }

    // maps result type numbers to the switch cases of the playlist callbacks
    static final class ResultTypeCases
    {

        /**
         * Each array is sized to its number of result types. Entries left at 0 send a result to
         * the default branch, which does nothing.
         */
        static final int[] amazonCases = new int[AmazonResultType.types().length];
        static final int[] vimeoCases;

        static
        {
            try
            {
                // Only the first Amazon result type is mapped, to case 1.
                amazonCases[0] = 1;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            vimeoCases = new int[VimeoResultType.types().length];
            try
            {
                // Vimeo type 1 maps to case 1, the channel list.
                vimeoCases[0] = 1;
            }
            catch(NoSuchFieldError nosuchfielderror1) { }
            try
            {
                // Vimeo type 2 maps to case 2, the pages of videos.
                vimeoCases[1] = 2;
            }
            catch(NoSuchFieldError nosuchfielderror2) { }
        }
    }

}
