/*
 * Backs a conference list in which each row is a Conference object, a HashMap converted into one,
 * or a header map that shows a select-all checkbox. Rows reuse a view holder for the title and
 * thumbnail, and each thumbnail loads through a background scaling task at 165 by 165. Ticking the
 * header copies every entry after index 0 into selectedItems, and unticking clears it. In both
 * cases the selection is passed to CacheHelper under KEY_CONFERENCE_REPORT, the same key given to
 * refresh.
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

import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.CoverImage;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConferenceListAdapter extends ListAdapterBase {
    private LayoutInflater inflater = null;
    /**
     * Checkboxes that the header toggles together; the header's click handler walks this list to
     * tick or untick each one.
     */
    ArrayList checkBoxes2;
    /**
     * Restores the header checkbox's state each time the header row is bound, so the state
     * survives view recycling.
     */
    boolean allChecked;

    public ConferenceListAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        selectedItems = new ArrayList();
        checkBoxes2 = new ArrayList();
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        refresh("KEY_CONFERENCE_REPORT", false);
    }

    @Override
    public final int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the entry, so callers that need the data read items
        // directly.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {
        Conference report = new Conference();
        boolean isHeader = false;
        // The class name is compared as a string, so only an exact Conference instance takes this
        // branch; any other type is cast to HashMap.
        if (items.get(position).getClass().getName().toString()
            .equals("com.priratec.mimsconsult.domain.pub.Conference")) {
            report = (Conference) items.get(position);
        } else {
            HashMap item = (HashMap) items.get(position);
            // A map with any non-null KEY_HEADER value marks the header row. For that row, report
            // stays an empty Conference that is never read.
            if (item.get("KEY_HEADER") != null) {
                isHeader = true;
            }else{
                report = new Conference().getInstance(item);
            }
        }

        final ConferenceViewHolder holder;
        // A view is inflated only when no recycled view is offered; otherwise the holder stored in
        // the tag avoids repeated lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.conference_list_item, null);

            holder = new ConferenceViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.imgThumb);
            convertView.setTag(holder);
        } else {
            holder = (ConferenceViewHolder) convertView.getTag();
        }

        if (isHeader) {
            final CheckBox chkConfer = (CheckBox) convertView.findViewById(R.id.ckItem);
            chkConfer.setChecked(allChecked);
            chkConfer.setVisibility(View.VISIBLE);
            chkConfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chkConfer.isChecked()) {
                        for (int i = 0; i < checkBoxes2.size(); i++) {
                            ((CheckBox) checkBoxes2.get(i)).setChecked(true);
                            allChecked = true;
                        }
                        selectedItems.clear();
                        // The loop starts at 1, so the entry at index 0 is never selected. With 4
                        // entries, indices 1 to 3 are added and selectedItems ends with 3 items.
                        for (int i = 1; i < items.size(); i++) {
                            selectedItems.add(items.get(i));
                        }
                    } else {
                        allChecked = false;
                        for (int i = 0; i < checkBoxes2.size(); i++) {
                            ((CheckBox) checkBoxes2.get(i)).setChecked(false);
                        }
                        selectedItems.clear();
                    }

                    // This runs after both branches, so an emptied selection is sent as well.
                    com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_CONFERENCE_REPORT");
                }
            });

            holder.title.setVisibility(View.GONE);
        } else {
            // A recycled header view may still show its checkbox, so plain rows hide it
            // explicitly.
            convertView.findViewById(R.id.ckItem).setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            new CacheStore(activity.getApplicationContext(), 3);

            // An empty name hides the title instead of showing a blank line.
            if (!report.name.equals("")) {
                holder.title.setText(Html.fromHtml(report.name));
            }else{
                holder.title.setVisibility(View.GONE);
            }

            if (report.coverImageItems.size() != 0) {
                ScaledImageTask imageTask = new ScaledImageTask(
                        holder.thumbnail, null, 165, 165);
                imageTask
                        .execute(((CoverImage) report.coverImageItems.get(0)).squareThumbnailImageUrl);
                holder.thumbnail.setVisibility(View.VISIBLE);
            } else {
                // Clearing the drawable stops a recycled row from showing the previous row's
                // image.
                holder.thumbnail.setImageDrawable(null);
                holder.thumbnail.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // refresh runs before the base class notifies observers, so rows redrawn by that
        // notification see its effect. It gets true here and false in the constructor.
        refresh("KEY_CONFERENCE_REPORT", true);
        super.notifyDataSetChanged();
    }
}
