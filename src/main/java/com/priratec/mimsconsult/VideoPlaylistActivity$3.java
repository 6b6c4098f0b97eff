package com.priratec.mimsconsult;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Handles the Amazon playlist on the UI thread; a single response holds every video, with no
 * paging.
 */
final class VideoPlaylistActivity$3
    implements Runnable
{

    VideoPlaylistActivity$3(VideoPlaylistActivity videoplaylistactivity, int i,  String s)
    {
        activity = videoplaylistactivity;
        pageType = i;
        responseString = s;
    }

    @Override
    public final void run()
    {
        // pageType is 1-based; only type 1 maps to case 1.
        switch(VideoPlaylistActivity$4.amazonCases[pageType - 1])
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
                    activity.playlistView.setSelectionFromTop(i + 1, 0);
                    activity.playlistView.setOnItemClickListener(new VideoPlaylistActivity$3$1(this, videoplaylistadapter, cachestore));
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                // Also reached after a parse error, so the dialog always closes here.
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
