package com.priratec.mimsconsult;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Hides the spinner on a playback error.
 */
final class VideoPlayerActivity$2 implements MediaPlayer.OnErrorListener
{

    VideoPlayerActivity$2(VideoPlayerActivity videoplayeractivity)
    {
        activity = videoplayeractivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        activity.progressBar.setVisibility(View.GONE);
        // Returning false leaves the error unhandled, so VideoView's own error handling still
        // runs.
        return false;
    }

    private VideoPlayerActivity activity;
}
