package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;

import java.util.List;
import java.util.Map;

/**
 * Opens the tapped Amazon section in VideoListActivity.
 */
final class VideoPlaylistActivity$3$1 implements AdapterView.OnItemClickListener
{

    VideoPlaylistActivity$3$1(VideoPlaylistActivity$3 videoplaylistactivity3, VideoPlaylistAdapter videoplaylistadapter, com.priratec.mimsconsult.utils.CacheStore cachestore)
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
        	// Position i indexes getSectionNames(), so sections and rows must stay in the same
        	// order.
        	Map map = adapter.getSections();
            String s = (String)adapter.getSectionNames().get(i);
            List list = (List)map.get(s);
            // The section's list is stored with saveAmazons before the next activity starts.
            store.saveAmazons(list);
            Intent intent = new Intent(outer.activity.getApplicationContext(), VideoListActivity.class);
            intent.putExtra("KEY_PLAYLIST_TITLE", (String)adapter.getSectionNames().get(i));
            // KEY_PLAYER_ID carries the tapped position.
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
    private VideoPlaylistActivity$3 outer;
}
