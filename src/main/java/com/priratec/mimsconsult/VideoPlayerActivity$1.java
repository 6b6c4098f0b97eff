package com.priratec.mimsconsult;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Hides the spinner and starts playback once the media is ready.
 */
final class VideoPlayerActivity$1 implements MediaPlayer.OnPreparedListener
{

    VideoPlayerActivity$1(VideoPlayerActivity videoplayeractivity)
    {
        activity = videoplayeractivity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer)
    {
        // 8 is View.GONE.
        activity.progressBar.setVisibility(View.GONE);
        activity.videoView.start();
    }

    private VideoPlayerActivity activity;
}
