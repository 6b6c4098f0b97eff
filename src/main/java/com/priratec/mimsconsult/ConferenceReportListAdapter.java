/*
 * Binds conference rows into list items. Each entry of items is either a ConferenceTopic or a
 * HashMap: a map with KEY_HEADER becomes the select-all row, and any other map is converted into a
 * ConferenceTopic. Each row shows a title and an HTML intro, both trimmed when they wrap past two
 * lines, plus a bookmark star read from the bookmark store. On the bookmark and history screens a
 * row also shows a checkbox. Selection state sits in selectedItems, checkBoxes6, selectAllBox and
 * allChecked, which ConferenceReportItemCheckListener and ConferenceReportSelectAllListener change
 * directly. refresh runs with KEY_CONFERENCE_REPORT at construction and on every data change.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConferenceReportListAdapter extends ListAdapterBase {

    private LayoutInflater inflater = null;
    /**
     * Each non-header row checkbox bound so far, held once each. Select-all walks this list to
     * tick or untick them.
     */
    ArrayList checkBoxes6;
    /**
     * The current header checkbox, or null once its view has been recycled into an ordinary row.
     */
    CheckBox selectAllBox;
    /**
     * Whether every non-header row is selected. It is copied onto the header box each time the
     * header is bound.
     */
    boolean allChecked;

    public ConferenceReportListAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
        selectedItems = new ArrayList();
        checkBoxes6 = new ArrayList();
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refresh("KEY_CONFERENCE_REPORT", false);
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceTopic conference = new ConferenceTopic();
        boolean isHeader = false;
        // Entries whose class is exactly ConferenceTopic are used as they are. Anything else is
        // cast to HashMap.
        if (items.get(position).getClass().getName().toString().equals("com.priratec.mimsconsult.domain.pub.ConferenceTopic")) {
            conference = (ConferenceTopic) items.get(position);
        } else {
            HashMap item = (HashMap) items.get(position);
            // A map carrying KEY_HEADER is the header. Other maps are converted with getInstance.
            isHeader = item.get("KEY_HEADER") != null;
            if (!isHeader) {
                conference = new ConferenceTopic().getInstance((HashMap) items.get(position));
            }
        }
        View viewToUse = null;
        ItemViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once and cached in the holder, which is kept as the view's
            // tag for recycling.
            viewToUse = inflater.inflate(R.layout.news_list_item, null);
            holder = new ItemViewHolder();
            holder.checkBox = (CheckBox) viewToUse.findViewById(R.id.ckItem);
            holder.titleView = (TextView) viewToUse.findViewById(R.id.tvHeader);
            holder.imageView = (ImageView) viewToUse.findViewById(R.id.bookmark_star);
            holder.subtitleView = (TextView) viewToUse.findViewById(R.id.title);
            holder.detailView = (TextView) viewToUse.findViewById(R.id.body);
            holder.thumbnailView = (ImageView) viewToUse.findViewById(R.id.publication_image);
            holder.badgeView = (ImageView) viewToUse.findViewById(R.id.imgThumb);
            viewToUse.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            viewToUse = convertView;
        }
        if (isHeader) {
            // The header's checkbox becomes selectAllBox, takes its state from allChecked and gets
            // a new select-all listener each bind. All content views are hidden.
            selectAllBox = holder.checkBox;
            selectAllBox.setChecked(allChecked);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(new ConferenceReportSelectAllListener(this));
            holder.titleView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.GONE);
            holder.thumbnailView.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.VISIBLE);
            final CheckBox check = holder.checkBox;
            // A recycled header view reused as a row must stop being the select-all box, or
            // syncing select-all would change this row's box.
            if (selectAllBox == check) {
                selectAllBox = null;
            }
            if (!this.checkBoxes6.contains(check)) {
                this.checkBoxes6.add(check);
            }
            // Checkboxes show only when the host's class is exactly BookmarkListView or
            // HistoryListView.
            if (activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class)) {
                check.setVisibility(View.VISIBLE);
                check.setOnClickListener(new ConferenceReportItemCheckListener(this, check, conference));
                // Checked state comes from whether the topic's map is in selectedItems, which is
                // what both listeners store.
                check.setChecked(selectedItems.contains(conference.map));
            } else {
                check.setVisibility(View.GONE);
            }
            ImageView star = holder.imageView;
            // A new store of type 3, the type CalculatorBookmarkAction opens for bookmarks, is
            // created on every row bind.
            final CacheStore bookmarkDb = new CacheStore(activity.getApplicationContext(), 3);
            if (conference.topic.title != null) {
                // The star shows only for topics the store holds as bookmarked. Other topics hide
                // it here, though the bookmark and history screens show it again below.
                if (bookmarkDb.hasConference(conference.id)) {
                    star.setImageResource(R.drawable.icon_bookmark_enable);
                    star.setVisibility(View.VISIBLE);
                } else {
                    star.setImageResource(R.drawable.icon_bookmark_disable);
                    star.setVisibility(View.GONE);
                }
                holder.subtitleView.setText(conference.topic.title);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            // getLineCount and getWidth report the view's last layout, so on a fresh view they can
            // be zero and no trimming happens until the row is bound again.
            if (holder.subtitleView.getLineCount() > 2) {
                String ellipsized = ContentUtils.ellipsize(holder.subtitleView.getPaint(), holder.subtitleView.getText().toString(), holder.subtitleView.getWidth());
                holder.subtitleView.setText(ellipsized);
                holder.subtitleView.setVisibility(View.VISIBLE);
            }
            if (conference.topic.intro != null) {
                // The intro is parsed as HTML, so its tags are removed before any trimming reads
                // the text.
                holder.detailView.setText(Html.fromHtml(conference.topic.intro));
            } else {
                // A missing intro hides the body. The body is made visible again at the start of
                // this branch when the view is reused.
                holder.detailView.setVisibility(View.GONE);
            }
            if (holder.detailView.getLineCount() > 2) {
                String ellipsized = ContentUtils.ellipsize(holder.detailView.getPaint(), holder.detailView.getText().toString(), holder.detailView.getWidth());
                holder.detailView.setText(ellipsized);
                holder.detailView.setVisibility(View.VISIBLE);
            }
            // On the bookmark and history screens the star is always shown, whatever its bookmark
            // state.
            if (activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class)) {
                star.setVisibility(View.VISIBLE);
            }
        }
        return viewToUse;

    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the selection state for KEY_CONFERENCE_REPORT before the list redraws.
        refresh("KEY_CONFERENCE_REPORT", true);
        super.notifyDataSetChanged();
    }

}
