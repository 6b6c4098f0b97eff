/*
 * Lists the videos of a cached playlist and opens a detail page for the one that is tapped.
 * onCreate picks the cache store from the KEY_VIDEO_TYPE extra and shows the videos through a
 * VideoListAdapter, with the playlist title from the intent in the action bar. A tap saves the
 * chosen video into another cache store and starts VideoPageActivity with it as a Serializable
 * extra. A banner ad is requested on create and again after each configuration change.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoListActivity extends AbstractActivity {
	
	/**
	 * Raw list of video maps, indexed by the click position, so it must stay in the same order as
	 * the adapter's data.
	 */
	List videos;
	private String playlistTitle;
		 
	CacheStore videoStore;
	ListView videoListView;
	private VideoListAdapter adapter;
	
	public VideoListActivity() {
		new ErrorDialogHelper();
	}
	
	/**
	 * If the ad fails, the list's margins are set to zero so it fills the space held for the ad;
	 * if it loads, the ads layout is shown.
	 */
	private AdListener getAdListener(){
		return new AdListener(){
			public void onAdFailedToLoad(int errorCode) {
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)videoListView.getLayoutParams();
				rp.setMargins(0, 0, 0, 0);
				videoListView.setLayoutParams(rp);
			}
			public void onAdLoaded(){
				((RelativeLayout)findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
			}
		};
	}
	
	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        showBannerAd(videoListView, getAdListener());
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list_layout);
		new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());
	               
	    new ArrayList();
	    videoListView = (ListView)findViewById(R.id.video_list);
		
	    Intent i = getIntent();
		playlistTitle = i.getStringExtra("KEY_PLAYLIST_TITLE");
		String videoType = i.getStringExtra("KEY_VIDEO_TYPE");
		
		//Acquire video stored data based on cache_type
		if(videoType.equals(VideoSource.AMAZON.toString())){
			videoStore = new CacheStore(this.getApplicationContext(), 13);
			videos = videoStore.getAmazons();	
		} else {
			videoStore = new CacheStore(this.getApplicationContext(), 11);
			videos = videoStore.getVimeos();
		}
		
		//Prepare Action Bar
		final ActionBar actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		actionBar.setTitle(playlistTitle);
		actionBar.setHomeAction(new VideoListBackAction(this));
		
		adapter = new VideoListAdapter(this, (ArrayList)videos);  
		videoListView.setAdapter(adapter);
		
		
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Intent videoIntent = new Intent(getApplicationContext(), VideoPageActivity.class);
				// Each list element must be both Serializable and a HashMap for this extra and the
				// save below to work.
				videoIntent.putExtra("video", (Serializable)videos.get(position));
				// The field is replaced on each tap by the store that keeps the selected video.
				videoStore = new CacheStore(getApplicationContext(), 4);
				// Store the selected video
				videoStore.saveMultimedia((HashMap)videos.get(position));
				startActivity(videoIntent);
			}
			
		});
		//Show Ads
		showBannerAd(videoListView, getAdListener());
		//Analytics Track Page
		localeHelper.trackProperty(this.getApplication(), "Multimedia", "Multimedia", null, PropKey.NONE, 2);
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return, in case their displayed state changed while the detail page
		// was open.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	
}
