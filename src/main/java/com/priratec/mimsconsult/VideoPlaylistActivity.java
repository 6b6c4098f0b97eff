package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.services.PlaylistCallback;
import com.priratec.mimsconsult.services.PlaylistTask;
import com.priratec.mimsconsult.services.VideoCallback;
import com.priratec.mimsconsult.services.VideoChannelsTask;
import com.priratec.mimsconsult.utils.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the video channels, loaded from Amazon or Vimeo depending on
 * AnalyticsTracker.getProvider().
 */
public class VideoPlaylistActivity extends AbstractActivity implements VideoCallback, PlaylistCallback
{
    com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;
    com.priratec.mimsconsult.utils.ErrorDialogHelper dialogHelper6;
    ProgressDialog progressDialog;
    ListView playlistView;
    ArrayList videos;

    public VideoPlaylistActivity()
    {
        dialogHelper6 = new com.priratec.mimsconsult.utils.ErrorDialogHelper();
        videos = new ArrayList();
    }

    private AdListener createAdListener()
    {
        return new VideoPlaylistActivity$1(this);
    }

    /**
     * Task callbacks can arrive off the UI thread, so parsing and list updates are posted with
     * runOnUiThread.
     */
    @Override
    public final void onResult(HashMap hashmap, int i)
    {
        String s = (String)hashmap.get("RESPONSE_STRING");
        hashmap.get("RESPONSE_STATUS");
        String s2 = "";
        // A missing "page_no" or "channel_id" becomes "". With an empty page number, no videos are
        // added and the list is rebuilt from what is already held.
        if(hashmap.containsKey("page_no"))
            s2 = ((String)hashmap.get("page_no")).toString();
        String s3 = "";
        if(hashmap.containsKey("channel_id"))
            s3 = ((String)hashmap.get("channel_id")).toString();
        runOnUiThread(new VideoPlaylistActivity$2(this, i, s, s2, s3));
    }

    @Override
    public final void onPlaylistLoaded(HashMap hashmap, int i)
    {
        String s = (String)hashmap.get("RESPONSE_STRING");
        hashmap.get("RESPONSE_STATUS");
        runOnUiThread(new VideoPlaylistActivity$3(this, i, s));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // The banner is shown again after a configuration change.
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
            // Not cancelable, so it stays up until a result handler calls dismiss().
            progressDialog.setCancelable(false);
            progressDialog.show();
            com.priratec.mimsconsult.utils.CacheStore cachestore = new com.priratec.mimsconsult.utils.CacheStore(getApplicationContext(), 5);
            cachestore.getApiVersion();
            if(AnalyticsTracker.getProvider() == VideoSource.AMAZON)
                (new PlaylistTask(this)).execute(new String[0]);
            else
                (new VideoChannelsTask(this)).execute(new Integer[0]);
        } else
        {
            dialogHelper6.showAlertDialog(this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
        }
        // The banner is requested whether or not the playlist loads.
        showBannerAd(playlistView, createAdListener());
        new AnalyticsTracker().trackProperty(getApplication(), "Multimedia", "Multimedia", null, PropKey.NONE, 2);
    }

    public static String defaultChannel = "Others";

}
