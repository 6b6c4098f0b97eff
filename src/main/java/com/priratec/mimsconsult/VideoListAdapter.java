/*
 * Shows video entries, each a HashMap, as list rows with thumbnail, title, description, duration
 * and bookmark star. On the bookmark and history screens, refresh keeps a header row at index 0
 * whose checkbox selects every video, row checkboxes add or remove single entries, and each
 * selection change is broadcast through CacheHelper. Tapping a star toggles the bookmark in a
 * CacheStore and, on the bookmark screen, removes the row; notifyDataSetChanged then rebuilds the
 * header and clears all selection state.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.github.clans.fab.CacheHelper;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Adapter for listing Video Items
 * 
 */
public final class VideoListAdapter extends ListAdapterBase
{
    private LayoutInflater inflater = null;

    /**
     * Checkbox of the header row currently on screen; it is set to null when its recycled view is
     * reused for a video row.
     */
    CheckBox selectAllCheckBox;

    public VideoListAdapter(Activity a, ArrayList d)
    {
	activity = a;
	items = d;
	selectedItems = new ArrayList();
	checkBoxes = new ArrayList();
	this.inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// Passing false sets up the header and sends the empty selection without touching checkboxes.
	refresh("KEY_VIDEOS", false);
    }

    @Override
    public final int getCount()
    {
	if (items != null && items.size() > 0)
	    return items.size();
	else
	    return 0;
    }

    @Override
    public final Object getItem(int position)
    {
	// Returns the position itself, not the entry; callers needing the entry read items directly.
	return position;
    }

    @Override
    public final long getItemId(int position)
    {
	return position;
    }

    @Override
    public final View getView(int position, View myView, ViewGroup parent)
    {
	final HashMap map = (HashMap) items.get(position);
	VideoListViewHolder holder;

	boolean isHeader = false;
	if (((HashMap) map).get("KEY_HEADER") != null)
	    isHeader = true;

	// A recycled view reuses its holder from the tag; a new one is inflated and its children
	// looked up once.
	if (myView == null)
	{
	    myView = inflater.inflate(R.layout.video_list_item, null);
	    holder = new VideoListViewHolder();

	    holder.checkBox = (CheckBox) myView.findViewById(R.id.ckItem);
	    holder.header = (TextView) myView.findViewById(R.id.tvHeader);
	    holder.accessory = (ImageView) myView.findViewById(R.id.accessory);
	    holder.bookmarkStar = (ImageView) myView
		    .findViewById(R.id.bookmark_star);
	    holder.thumbnail = (ImageView) myView.findViewById(R.id.imgThumb);
	    holder.titleView = (TextView) myView.findViewById(R.id.name);
	    holder.descriptionView = (TextView) myView
		    .findViewById(R.id.description);
	    holder.durationView = (TextView) myView.findViewById(R.id.duration);
	    holder.progressBar = (ProgressBar) myView
		    .findViewById(R.id.idProgressBar);

	    myView.setTag(holder);
	}
	else
	{
	    holder = (VideoListViewHolder) myView.getTag();
	}

	if (isHeader)
	{
	    selectAllCheckBox = holder.checkBox;
	    selectAllCheckBox.setChecked(allSelected);
	    selectAllCheckBox.setVisibility(View.VISIBLE);

	    selectAllCheckBox.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public final void onClick(View v)
		{
		    if (selectAllCheckBox.isChecked())
		    {
			// Checks every row checkbox seen so far.
			for (int i = 0; i < checkBoxes.size(); i++)
			{
			    ((CheckBox) checkBoxes.get(i)).setChecked(true);
			    allSelected = true;
			}
			selectedItems.clear();
			// Starts at 1 so the header at index 0 is never added to the selection.
			for (int i = 1; i < items.size(); i++)
			{
			    selectedItems.add(items.get(i));
			}
		    }
		    else
		    {
			allSelected = false;
			for (int i = 0; i < checkBoxes.size(); i++)
			{
			    ((CheckBox) checkBoxes.get(i)).setChecked(false);
			}
			selectedItems.clear();
		    }

		    CacheHelper.sendSelectedItems(
			    activity,
			    selectedItems, "KEY_VIDEOS");
		}
	    });

	    holder.header.setVisibility(View.VISIBLE);
	    holder.bookmarkStar.setVisibility(View.GONE);
	    holder.accessory.setVisibility(View.GONE);
	    holder.thumbnail.setVisibility(View.GONE);
	    holder.titleView.setVisibility(View.GONE);
	    holder.descriptionView.setVisibility(View.GONE);
	    holder.durationView.setVisibility(View.GONE);
	    holder.progressBar.setVisibility(View.GONE);
	}
	else
	{

	    // All parts are made visible again first, because a recycled view may come from a header
	    // row or from a row that hid a missing field.
	    holder.header.setVisibility(View.GONE);
	    holder.bookmarkStar.setVisibility(View.VISIBLE);
	    holder.accessory.setVisibility(View.VISIBLE);
	    holder.thumbnail.setVisibility(View.VISIBLE);
	    holder.titleView.setVisibility(View.VISIBLE);
	    holder.descriptionView.setVisibility(View.VISIBLE);
	    holder.durationView.setVisibility(View.VISIBLE);
	    holder.progressBar.setVisibility(View.VISIBLE);

	    final CheckBox checkBox = holder.checkBox;
	    // This view was the header's before being recycled, so the old reference must not keep
	    // driving select-all.
	    if (selectAllCheckBox == checkBox)
		selectAllCheckBox = null;
	    // checkBoxes holds each distinct checkbox view once, so select-all and refresh can reach
	    // every row on screen.
	    if (!checkBoxes.contains(checkBox))
		checkBoxes.add(checkBox);
	    if (activity.getClass().equals(BookmarkListView.class)
		    || activity.getClass().equals(HistoryListView.class))
	    {
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public final void onClick(View v)
		    {
			if (checkBox.isChecked())
			    selectedItems.add(map);
			else
			    selectedItems.remove(map);

			// The header is not selectable, so all rows count as selected when the size equals
			// items.size() - 1; with a header plus three videos, the third tick checks select-all.
			if (selectedItems.size() == items.size() - 1)
			{
			    if (selectAllCheckBox != null)
				selectAllCheckBox.setChecked(true);
			    allSelected = true;
			}
			else
			{
			    if (selectAllCheckBox != null)
				selectAllCheckBox.setChecked(false);
			    allSelected = false;
			}

			CacheHelper
				.sendSelectedItems(
					activity,
					selectedItems, "KEY_VIDEOS");
		    }
		});
	    }
	    else
		checkBox.setVisibility(View.GONE);

	    final String trackingTitle = AnalyticsTracker.getTitle(map);
	    String imageURL = (map.get("thumbnail_small") != null) ? (String) map
		    .get("thumbnail_small") : null;
	    String title = (map.get("title") != null) ? (String) map
		    .get("title") : null;
	    String description = (map.get("description") != null) ? (String) map
		    .get("description") : null;
	    // The duration is parsed from its string form; a missing value gives 0, which hides the
	    // duration view below.
	    int duration = (map.get("duration") != null) ? Integer
		    .parseInt(map.get("duration").toString()) : 0;

	    // For Vimeo titles split by bars, the second part is shown, trimmed: "Channel | Clip"
	    // becomes "Clip".
	    if (AnalyticsTracker.getProvider().equals(VideoSource.VIMEO)
		    && title != null && title.split("\\|").length != 1)
		title = title.split("\\|")[1].trim();

	    // The thumbnail loads in a ScaledImageTask with the row's progress bar; without a URL a
	    // blank placeholder is shown.
	    if (imageURL != null)
		new ScaledImageTask(holder.thumbnail, holder.progressBar)
			.execute(imageURL);
	    else
		holder.thumbnail.setImageResource(R.drawable.blank_vid);

	    if (title != null)
		holder.titleView.setText(title);
	    else
		holder.titleView.setVisibility(View.GONE);

	    if (description != null)
		holder.descriptionView.setText(description);
	    else
		holder.descriptionView.setVisibility(View.GONE);

	    if (duration != 0)
		holder.durationView.setText(ContentUtils
			.formatDuration(duration));
	    else
		holder.durationView.setVisibility(View.GONE);

	    final ImageView bookmarkStar = holder.bookmarkStar;
	    // The store is created for each bound row and captured by the star listener below.
	    final CacheStore cache = new CacheStore(
		    activity.getApplicationContext(), 3);

	    // Outside the bookmark and history screens the star appears only on bookmarked videos.
	    if (trackingTitle != null && cache.hasMultimedia(trackingTitle))
	    {
		bookmarkStar.setImageResource(R.drawable.icon_bookmark_enable);
		bookmarkStar.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		bookmarkStar
			.setImageResource(R.drawable.icon_bookmark_disable);
		bookmarkStar.setVisibility(View.GONE);
	    }

	    if (activity.getClass().equals(BookmarkListView.class)
		    || activity.getClass().equals(HistoryListView.class))
		bookmarkStar.setVisibility(View.VISIBLE);

	    bookmarkStar.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public final void onClick(View v)
		{
		    // Bookmark state is checked again on tap, so the star toggles against the store rather
		    // than the state at binding time.
		    if (cache.hasMultimedia(trackingTitle))
		    {
			cache.deleteMultimedia(((HashMap) map));
			bookmarkStar
				.setImageResource(R.drawable.icon_bookmark_disable);

			if (activity.getClass().equals(BookmarkListView.class))
			{
			    // On the bookmark screen an unbookmarked video leaves the list; with a header and
			    // two videos, one video remains and refresh then drops the header.
			    items.remove(map);
			    checkBoxes.remove(checkBox);
			}

			notifyDataSetChanged();

			CacheHelper.notifyBookmarksChanged(activity, "KEY_VIDEOS");
			CacheHelper
				.notifyHistoryChanged(activity,
					"KEY_VIDEOS");
		    }
		    else
		    {
			cache.saveMultimedia(map);
			bookmarkStar
				.setImageResource(R.drawable.icon_bookmark_enable);

			CacheHelper.notifyBookmarksChanged(activity, "KEY_VIDEOS");
			CacheHelper
				.notifyHistoryChanged(activity,
					"KEY_VIDEOS");
		    }
		}
	    });
	}

	return myView;
    }

    @Override
    public final void notifyDataSetChanged()
    {
	// refresh runs before the base notification so the list view sees the rebuilt header; passing
	// true also unchecks every checkbox and clears the selection.
	refresh("KEY_VIDEOS", true);
	super.notifyDataSetChanged();
    }
}
