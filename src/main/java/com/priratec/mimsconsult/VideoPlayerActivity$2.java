package com.priratec.mimsconsult;

import android.media.MediaPlayer;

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
        activity.progressBar.setVisibility(8);
        // Returning false leaves the error unhandled, so VideoView's own error handling still
        // runs.
        return false;
    }

    private VideoPlayerActivity activity;
}
