/*
 * Groups playlist videos into sections by the text before the first '|' in each title, putting
 * titles without one into the default channel, and lists one row per section with its video count.
 * The constructor builds sections, a map from name to its videos, and sectionNames, the display
 * order, which is sorted case-insensitively; row positions index sectionNames.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Adapter for Video Playlist
 * 
 */
public final class VideoPlaylistAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private Activity activity;

    private Map sections;
    private List sectionNames;

    /**
     * Only used while the constructor groups videos.
     */
    private List currentSection;

    public VideoPlaylistAdapter(Activity a, HashMap[] videos)
    {
	activity = a;
	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	sections = new HashMap();
	sectionNames = new ArrayList();

	// Group videos by the part of the title before the '|' separator
	for (int i = 0; i < videos.length; i++)
	{
	    // Every video needs a String title. Example: "Cardio|Clip" goes to section "Cardio", while
	    // "Clip" or "Clip|" splits into one part and goes to the default channel.
	    String[] title = ((String) videos[i].get("title")).split("[|]");

	    // Separated
	    if (title.length > 1)
	    {
		// A name is added to sectionNames only on first sight, so it never holds duplicates.
		if (sections.containsKey(title[0]))
		    currentSection = (List) sections.get(title[0]);
		else
		{
		    currentSection = new ArrayList();
		    sections.put(title[0], currentSection);

		    // Add to sections list for display
		    sectionNames.add(title[0]);
		}
	    }
	    // No separator
	    else
	    {
		if (sections
			.containsKey(VideoPlaylistActivity.defaultChannel))
		    currentSection = (List) sections
			    .get(VideoPlaylistActivity.defaultChannel);
		else
		{
		    currentSection = new ArrayList();
		    sections.put(VideoPlaylistActivity.defaultChannel,
			    currentSection);

		    // Add to sections list for display
		    sectionNames.add(VideoPlaylistActivity.defaultChannel);
		}
	    }

	    // Add video to its section
	    currentSection.add(videos[i]);
	}

	// Sort names alphabetically, ignoring case
	Collections.sort(sectionNames, new PlaylistNameComparator(this));
    }

    public final Map getSections()
    {
	return sections;
    }

    public final List getSectionNames()
    {
	return sectionNames;
    }

    @Override
    public final int getCount()
    {
	// Each section key has one entry in sectionNames, so this equals the number of rows.
	return sections.size();
    }

    @Override
    public final Object getItem(int position)
    {
	return position;
    }

    @Override
    public final long getItemId(int position)
    {
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
	View myView = convertView;

	if (convertView == null)
	    myView = inflater.inflate(R.layout.video_playlist_item, null);

	TextView nameView = (TextView) myView.findViewById(R.id.txtName);
	TextView numVideosView = (TextView) myView.findViewById(R.id.txtNumVideos);

	if (sections.size() > 0)
	{
	    myView.findViewById(R.id.idProgressBar);

	    // Example: a section with three videos shows "3 videos".
	    int numVideos = ((List) sections.get(sectionNames.get(position)))
		    .size();
	    numVideosView.setText(String.format("%d videos", numVideos));
	}

	nameView.setText((String) sectionNames.get(position));

	return myView;
    }
}
