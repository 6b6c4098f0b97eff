/*
 * Plays the single video passed in the "video" intent extra and reports the play to analytics.
 * onCreate builds the stream URL from the active provider: the record's mobile_url for Amazon,
 * otherwise a Vimeo external URL made from the id and a 32-character tag. It then tracks the page
 * with parts of the title and points the VideoView at the URL with a MediaController. A progress
 * bar stays visible until one of the two listeners hides it, either when the stream is prepared
 * and playback starts, or on a playback error.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.utils.AppPreferences;

import java.util.HashMap;

public class VideoPlayerActivity extends AbstractActivity {
	private com.priratec.mimsconsult.utils.CacheStore store;
	ProgressBar progressBar;
	private HashMap videoData;
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_layout);
		Intent intent = getIntent();
		videoData = (HashMap) intent.getSerializableExtra("video");
		store = new com.priratec.mimsconsult.utils.CacheStore(getApplicationContext(), 11);
		store.getVimeos();
		intent.putExtra("video", videoData);
		
		// videoData and its "title" must be non-null here. The title is split on '|', so "A | B"
		// gives title[0] = "A " and title[1] = " B".
		String[] title = videoData.get("title").toString().split("[|]");	
		
		if (videoData != null) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			
			// store is replaced by a CacheStore opened with number 3, the same number
			// BookmarkAction uses.
			store = new com.priratec.mimsconsult.utils.CacheStore(getApplicationContext(), 3);
			
			String url = "";
			VideoSource source = AnalyticsTracker.getProvider();
			if (source == VideoSource.AMAZON) {
				url = videoData.get("mobile_url").toString();
			} else {
				String videoTag = (String) videoData.get("tags");
				String[] tags = videoTag.split(",");
				String vimeoHash = "";
				// If several tags are 32 characters long, the last one wins; if none is, nothing
				// follows "s=" in the URL.
				for (int j = 0; j < tags.length; j++) {
					// a 32-character tag is passed as the URL's "s" parameter
					if (tags[j].trim().length() == 32)
						vimeoHash = tags[j].trim();
				}
				url = "http://player.vimeo.com/external/" + videoData.get("id").toString() + ".mobile.mp4?s="+ vimeoHash;
			}
			
			AppPreferences preferences = new AppPreferences(getApplicationContext());
			HashMap savedCredentials = preferences.getSavedCredentials();
			savedCredentials.get("email");
			savedCredentials.get("profession");
			savedCredentials.get("specialty");
	
			HashMap propsMap = new HashMap();
			String videoName = "";
			// A title without '|' is used whole as the video name. Otherwise PROP_8 gets the
			// trimmed part after the first '|' and PROP_15 the untrimmed part before it; for "A |
			// B" these are "B" and "A ".
			if(title.length != 1){
				videoName = title[1].trim();
			}else{
				videoName = title[0];
			}
			propsMap.put(PropKey.PROP_8,videoName);
			propsMap.put(PropKey.PROP_15,title[0]);
			
			AnalyticsTracker.trackPage(getApplication(), "Multimedia", "Multimedia Play", propsMap, 1);

			Uri video = Uri.parse(url);
			videoView = (VideoView) findViewById(R.id.surface_view);
			videoView.setVideoURI(video);
			MediaController controller = new MediaController(this);
			videoView.setMediaController(controller);
			videoView.requestFocus();

			// Playback is started only from this listener, once the stream is ready, which is also
			// when the progress bar goes away.
			videoView.setOnPreparedListener(new PlayWhenPreparedListener(this));

			videoView.setOnErrorListener(new PlaybackErrorListener(this));

		}
	}

	static final class PlayWhenPreparedListener implements MediaPlayer.OnPreparedListener
	{

	    PlayWhenPreparedListener(VideoPlayerActivity videoplayeractivity)
	    {
	        activity = videoplayeractivity;
	    }

	    @Override
	    public final void onPrepared(MediaPlayer mediaplayer)
	    {
	        activity.progressBar.setVisibility(View.GONE);
	        activity.videoView.start();
	    }

	    private VideoPlayerActivity activity;
	}

	static final class PlaybackErrorListener implements MediaPlayer.OnErrorListener
	{

	    PlaybackErrorListener(VideoPlayerActivity videoplayeractivity)
	    {
	        activity = videoplayeractivity;
	    }

	    @Override
	    public final boolean onError(MediaPlayer mediaplayer, int i, int j)
	    {
	        activity.progressBar.setVisibility(View.GONE);
	        // Returning false lets VideoView handle the error itself, which shows its error dialog
	        // and then calls any completion listener.
	        return false;
	    }

	    private VideoPlayerActivity activity;
	}
}
