/*
 * Shows one video's detail page from the map passed as the "video" extra: thumbnail, title,
 * description, and play and share buttons. The title is split on '|'; the first part titles the
 * action bar and goes to analytics, and the second part, when there is one, becomes the on-screen
 * heading. Play starts VideoPlayerActivity with the same map, share sends the mobile_url with a
 * fixed message, and a ScaledImageTask loads the large thumbnail. The ad listener resizes the
 * scroll view, so scrollView must be found before showBannerAd runs.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.HashMap;

public class VideoPageActivity extends AbstractActivity {
	private ImageView playButton;
	HashMap video;
	private CacheStore videoStore;
	private String title;
	private String description;
	private ImageView thumbnailView;
	private TextView titleView;
	private TextView descriptionView;
	private ActionBar actionBar;
	ScrollView scrollView;
	
	private AdListener getAdListener(){
		return new AdListener(){
			public void onAdFailedToLoad(int errorCode) {
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
				rp.setMargins(0, 0, 0, 0);
				scrollView.setLayoutParams(rp);
			}
			public void onAdLoaded(){
				((RelativeLayout)findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
			}
		};
	}
	
	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        showBannerAd(scrollView, getAdListener());
    }
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_page_layout);
		
		Intent intent = getIntent();
		video = (HashMap)intent.getSerializableExtra("video");
		
		videoStore = new CacheStore(this.getApplicationContext(), 11);
		videoStore.getVimeos();
		
		intent.putExtra("video", video);
		String titleSplit = video.get("title").toString();
		// "[|]" matches a literal pipe, since a bare "|" is a regex alternation. For example "Part
		// A | Part B" gives "Part A " and " Part B": the action bar shows "Part A" and the heading
		// shows "Part B".
		String[] titleDivide = titleSplit.split("[|]");
		thumbnailView = (ImageView) findViewById(R.id.imgThumb);
		String urlImage = (String) video.get("thumbnail_large");
		title = titleDivide[0].trim();
		description = video.get("description").toString();
		
		actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		actionBar.setTitle(title);
		actionBar.setHomeAction(new VideoPageBackAction(this));
		actionBar.setBookmarkAction(new VideoPageBookmarkAction(this));
		
		titleView = (TextView)findViewById(R.id.txtTitle);
		// With no pipe the heading is the whole title, untrimmed; with more than one pipe only the
		// second part is shown.
		titleView.setText( titleDivide.length == 1 ? titleDivide[0] : titleDivide[1].trim());
		
		descriptionView = (TextView)findViewById(R.id.txtDescription);
		descriptionView.setText(description);
		
		playButton = (ImageView) findViewById(R.id.imgPlay);
		playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {           
                //Play onClick
            	Intent videoIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
            	videoIntent.putExtra("video", video);
            	startActivity(videoIntent);
            }
        });
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.idProgressBar);
		// The task gets the thumbnail view, the progress bar and the play button along with the
		// large thumbnail url.
		ScaledImageTask bar = new ScaledImageTask(thumbnailView,progressBar,playButton);
		bar.execute(new String[]{ urlImage });
		
		Button shareButton = (Button) findViewById(R.id.btnShare);
		shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {           
            	String share = "Take look the video from this url";
                String middle = (String)video.get("mobile_url");
                ContentUtils.shareText(VideoPageActivity.this, share, middle);
            }
        });
		
		// Assigned only at this point, so both showBannerAd calls and the ad listener depend on
		// this line having run.
		scrollView = (ScrollView)findViewById(R.id.scroller);
		//Show Ads
		showBannerAd(scrollView, getAdListener());
		//Analytics
		HashMap trackMap = new HashMap();
		// PROP_8 gets the trimmed second title part, or an empty string if there is none, and
		// PROP_15 gets the untrimmed first part.
		trackMap.put(PropKey.PROP_8, titleDivide.length == 1 ? "" : (titleDivide[1].trim()));
		trackMap.put(PropKey.PROP_15, titleDivide[0]);		
		AnalyticsTracker.trackPage(this.getApplication(), "Multimedia", "Multimedia Detail", trackMap, 2);
	}
}
