package com.priratec.mimsconsult;

import android.view.View;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the ad container when a banner loads and clears the list's margins when it fails.
 */
final class VideoPlaylistActivity$1 extends AdListener
{

    VideoPlaylistActivity$1(VideoPlaylistActivity videoplaylistactivity)
    {
        activity = videoplaylistactivity;
    }

    @Override
    public final void onAdFailedToLoad(int i)
    {
        // The cast requires playlistView to sit inside a RelativeLayout.
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)activity.playlistView.getLayoutParams();
        // All four margins are reset to zero when no ad is shown.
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
