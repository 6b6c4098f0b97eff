/*
 * Base adapter for news lists whose items mix News objects and HashMaps, where a map holding
 * KEY_HEADER marks a header row. The header row carries a select-all checkbox; item rows show
 * title, intro and a thumbnail, plus a selection checkbox only inside BookmarkListView or
 * HistoryListView. Selection lives in selectedItems, allSelected and the checkBoxes list, and
 * every change is pushed through CacheHelper.sendSelectedItems under the subclass's getListKey,
 * which also names the list that refresh reloads at construction and on notifyDataSetChanged.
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

import com.priratec.mimsconsult.domain.pub.CoverImage;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NewsListAdapter3 extends ListAdapterBase {

    private LayoutInflater inflater = null;
    /**
     * Checkbox of the row view currently showing the header; reset to null when that view is
     * recycled for an item row.
     */
    CheckBox selectAllCheckBox = null;

    protected abstract String getListKey();

    public NewsListAdapter3(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        this.selectedItems = new ArrayList();
        checkBoxes = new ArrayList();
        this.inflater = (LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The constructor refreshes with false, while notifyDataSetChanged refreshes with true.
        this.refresh(this.getListKey(), false);
    }

    public int getCount() {
        // A null and an empty list both yield zero rows.
        return (this.items != null && this.items.size() > 0 ? this.items.size() : 0);
    }

    public Object getItem(int position) {
        // Returns the position, not the element, so callers receive an Integer.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        int headerIndex = 0;
        final News rowItem;
        News note = new News();

        // Only an object whose runtime class is exactly News takes this branch; any other item is
        // cast to HashMap.
        if (this.items.get(position).getClass().getName().toString().equals("com.priratec.mimsconsult.domain.pub.News")) {
            note = (News) this.items.get(position);
        } else {

            // For a header row note stays an empty News and headerIndex becomes 1.
            if (((HashMap) this.items.get(position)).get("KEY_HEADER") != null) {
                headerIndex = 1;
            } else {
                // Maps without a header key are turned into a News by getInstance.
                note = new News().getInstance((HashMap) this.items.get(position));
            }
        }
        // Final copy so the click listener below can capture this row's News.
        rowItem = note;

        View vi = convertView;

        PubNewsViewHolder holder = null;
        // Child views are looked up only for a freshly inflated row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            vi = this.inflater.inflate(R.layout.news_list_item, null);

            holder = new PubNewsViewHolder();
            holder.checkBox = (CheckBox) vi.findViewById(R.id.ckItem);
            holder.headerText = (TextView) vi.findViewById(R.id.tvHeader);
            holder.titleText = (TextView) vi.findViewById(R.id.title);
            holder.bodyText = (TextView) vi.findViewById(R.id.body);
            holder.publicationImage = (ImageView) vi.findViewById(R.id.publication_image);
            holder.thumbImage = (ImageView) vi.findViewById(R.id.imgThumb);

            vi.setTag(holder);
        } else {
            holder = (PubNewsViewHolder) vi.getTag();
        }

        if (headerIndex != 0) {
            this.selectAllCheckBox = holder.checkBox;
            this.selectAllCheckBox.setChecked(allSelected);
            this.selectAllCheckBox.setVisibility(View.VISIBLE);

            // A new listener replaces the previous one each time the header is bound.
            this.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (selectAllCheckBox.isChecked()) {
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            ((CheckBox) checkBoxes.get(i)).setChecked(true);
                            allSelected = true;
                        }

                        selectedItems.clear();
                        // Starts at 1 because index 0 is taken to be the header; News entries
                        // contribute their map, so selectedItems holds the same objects the row
                        // checkboxes add. With a header and four items, four entries are selected.
                        for (int j = 1; j < items.size(); j++) {
                            selectedItems.add(items.get(j) instanceof News ? ((News) items.get(j)).map : items.get(j));
                        }
                    } else {
                        allSelected = false;
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            ((CheckBox) checkBoxes.get(i)).setChecked(false);
                        }
                        selectedItems.clear();
                    }

                    // Sent after both checking and unchecking, so the receiver always gets the
                    // current selection.
                    com.github.clans.fab.CacheHelper.sendSelectedItems(NewsListAdapter3.this.activity, selectedItems, getListKey());
                }
            });

        /*
         * Set header visibility
         */
            holder.headerText.setVisibility(View.VISIBLE);

            /*
			 * Set news item visibility
			 */
            holder.titleText.setVisibility(View.GONE);
            holder.bodyText.setVisibility(View.GONE);
            holder.publicationImage.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.GONE);
        } else {
        /*
		 * Set header visibility
		 */
            holder.headerText.setVisibility(View.GONE);

			/*
			 * Set news item visibility
			 */
            holder.titleText.setVisibility(View.VISIBLE);
            holder.bodyText.setVisibility(View.VISIBLE);

            final CheckBox checkBox = holder.checkBox;
            // Without this, a select-all click would toggle the checkbox of an item row whose view
            // once showed the header.
            if (this.selectAllCheckBox == checkBox) {
                this.selectAllCheckBox = null;
            }
            // Recycled views register once, so checkBoxes holds one entry per distinct row view,
            // not one per item.
            if (!checkBoxes.contains(checkBox)) {
                checkBoxes.add(checkBox);
            }

            // The class comparison is exact, so subclasses of these two activities hide the
            // checkbox.
            if (this.activity.getClass().equals(BookmarkListView.class) || this.activity.getClass().equals(HistoryListView.class)) {
                checkBox.setVisibility(View.VISIBLE);
                // Restores the checked state from selectedItems, since a recycled checkbox still
                // carries the state of its previous row.
                checkBox.setChecked(selectedItems.contains(rowItem.map));
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            selectedItems.add(rowItem.map);
                        } else {
                            selectedItems.remove(rowItem.map);
                        }

                        // The header is not counted: with items of size 5, selecting the fourth
                        // row item checks select-all.
                        if (selectedItems.size() == items.size() - 1) {
                            if (selectAllCheckBox != null) {
                                selectAllCheckBox.setChecked(true);
                            }
                            allSelected = true;
                        } else {
                            if (selectAllCheckBox != null) {
                                selectAllCheckBox.setChecked(false);
                            }
                            allSelected = false;
                        }

                        com.github.clans.fab.CacheHelper.sendSelectedItems(NewsListAdapter3.this.activity, selectedItems, getListKey());
                    }
                });

            } else {
                checkBox.setVisibility(View.GONE);
            }

            String title = note.title;
            String strTitle = note.title;
            String strIntro = note.intro;

            new CacheStore(this.activity.getApplicationContext(), 3);

            if (strTitle != null) {
                holder.titleText.setText(title);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }

            // getLineCount is zero until the view has a layout, so a freshly inflated view skips
            // this trim.
            if (holder.titleText.getLineCount() > 2) {
                String input = holder.titleText.getText().toString();

                String output = ContentUtils.ellipsize(holder.titleText.getPaint(), input, holder.titleText.getWidth());
                holder.titleText.setText(output);
                holder.titleText.setVisibility(View.VISIBLE);
            }

            if (strIntro != null) {
                holder.bodyText.setText(Html.fromHtml(strIntro));
            } else {
                holder.bodyText.setVisibility(View.GONE);
            }

            // Same trim as the title, applied to the rendered intro, so HTML markup is already
            // gone.
            if (holder.bodyText.getLineCount() > 2) {
                String input = holder.bodyText.getText().toString();

                String output = ContentUtils.ellipsize(holder.bodyText.getPaint(), input, holder.bodyText.getWidth());
                holder.bodyText.setText(output);
                holder.bodyText.setVisibility(View.VISIBLE);
            }

            if (note.coverImageItems.size() != 0) {
                // Loads the first cover image's square thumbnail at 165 by 165 in a background
                // task; rows without cover images hide the thumbnail view.
                ScaledImageTask task = new ScaledImageTask(holder.thumbImage, null, 165, 165);
                task.execute(((CoverImage) note.coverImageItems.get(0)).squareThumbnailImageUrl);

                holder.thumbImage.setVisibility(View.VISIBLE);
            } else {
                holder.thumbImage.setVisibility(View.GONE);
            }

        }
        return vi;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the list for getListKey before super notifies observers, so redrawn rows read
        // the reloaded items.
        this.refresh(this.getListKey(), true);
        super.notifyDataSetChanged();
    }

}
