package com.priratec.mimsconsult;

import com.priratec.mimsconsult.services.VideoDetailTask;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Handles Vimeo results on the UI thread: case 1 picks the channel, case 2 collects pages of its
 * videos.
 */
final class VideoPlaylistActivity$2
    implements Runnable
{

    VideoPlaylistActivity$2(VideoPlaylistActivity videoplaylistactivity, int i, String s, String s1, String s2)
    {
        activity = videoplaylistactivity;
        pageType = i;
        responseString = s;
        pageNo = s1;
        channelId = s2;
    }

    @Override
    public final void run()
    {
        int index = 0;
        // pageType is 1-based; VideoPlaylistActivity$4 maps it to a case, and unmapped types fall
        // to default.
        switch(VideoPlaylistActivity$4.vimeoCases[pageType - 1])
        {
        case 1:
            try
            {
                // The response must be a JSON array of objects with "name" and "id".
                Map ahashmap[] = (Map[])new ObjectMapper().readValue(responseString, HashMap[].class);
                int j = 0;
                String s;
                while(true)
                {
                    if(j >= ahashmap.length)
                    {
                        s = "";
                        break;
                    }
                    ahashmap[j].get("name");
                    if("CHINA".equals("Hongkong") && ((String)ahashmap[j].get("name")).equals("Hong Kong"))
                    {
                        s = ahashmap[j].get("id").toString();
                        break;
                    }
                    // The first channel named "CHINA" is used. If none matches, the id stays ""
                    // and page "1" is still requested.
                    if(((String)ahashmap[j].get("name")).equals("CHINA"))
                    {
                        s = ahashmap[j].get("id").toString();
                        break;
                    }
                    j++;
                }
                new VideoDetailTask(activity).execute(new String[] {s, "1"});
                break;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                activity.progressDialog.dismiss();
                break;
            }
        case 2:
            {
                ObjectMapper objectmapper1 = new ObjectMapper();
                try
                {
                    HashMap ahashmap1[] = (HashMap[])objectmapper1.readValue(responseString, HashMap[].class);
                    com.priratec.mimsconsult.utils.CacheStore cachestore = new com.priratec.mimsconsult.utils.CacheStore(activity.getApplicationContext(), 11);
                    long l = ahashmap1.length;
                    VideoDetailTask bb = new VideoDetailTask(activity);
                    // a full page of 20 videos means the next page is requested before the list is shown
                    if(pageNo.equals("1"))
                    {
                        for(int k = 0; k < ahashmap1.length; k++)
                            activity.videos.add(ahashmap1[k]);

                        if(l == 20L)
                        {
                            bb.execute(new String[] {channelId, "2"});
                            // This break leaves the switch before dismiss(), so the progress
                            // dialog stays up until the last page is handled.
                            break;
                        }
                    } else
                    if(pageNo.equals("2"))
                    {
                        for(int l1 = 0; l1 < ahashmap1.length; l1++)
                            activity.videos.add(ahashmap1[l1]);

                        if(l == 20L)
                        {
                            bb.execute(new String[] {channelId, "3"});
                            break;
                        }
                    } else
                    if(pageNo.equals("3"))
                    {
                        for(int i2 = 0; i2 < ahashmap1.length; i2++)
                            activity.videos.add(ahashmap1[i2]);
                    }
                    HashMap ahashmap2[] = new HashMap[activity.videos.size()];
                    for(; index < activity.videos.size(); index++)
                        ahashmap2[index] = (HashMap)activity.videos.get(index);

                    VideoPlaylistAdapter videoplaylistadapter = new VideoPlaylistAdapter(activity, ahashmap2);
                    int j1 = activity.playlistView.getFirstVisiblePosition();
                    activity.playlistView.setAdapter(videoplaylistadapter);
                    // Restores the scroll to one row past the previously first visible row.
                    activity.playlistView.setSelectionFromTop(j1 + 1, 0);
                    activity.playlistView.setOnItemClickListener(new VideoPlaylistActivity$2$1(this, videoplaylistadapter, cachestore));
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                // Also reached after a parse error, so the dialog is closed even when nothing is
                // shown.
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
    private String pageNo;
    private String channelId;
}
