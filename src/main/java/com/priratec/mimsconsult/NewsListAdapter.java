/*
 * Adapter for a list of news rows that can mix News objects, plain maps and a header map, with
 * optional multi-select. getView picks the row kind and reuses views through NewsListViewHolder.
 * It then either shows the header's select-all checkbox or fills in the title, intro and
 * thumbnail. Row checkboxes appear only inside BookmarkListView and HistoryListView. Each tick
 * updates selectedItems, keeps allSelected and the header box in step, and passes the list to
 * CacheHelper.sendSelectedItems under KEY_DISEASE_FOCUS.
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

public final class NewsListAdapter extends ListAdapterBase
{
    /**
     * Checkbox of the header row while one is on screen; set to null when that view is recycled
     * for a news row.
     */
    CheckBox selectAllCheckBox;

    private LayoutInflater inflater = null;

    public NewsListAdapter(Activity a, ArrayList i)
    {
        this.activity = a;
        this.items = i;
        selectedItems = new ArrayList();
        // Collects each row checkbox seen so select-all can tick or clear them all at once.
        checkBoxes =  new ArrayList();

        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Called with false here; notifyDataSetChanged calls it with true.
        this.refresh("KEY_DISEASE_FOCUS", false);
    }

    @Override
    public final int getCount()
    {
        // Returns 0 for null or empty items.
        return (this.items != null && this.items.size() > 0)?this.items.size():0;
    }

    @Override
    public final Object getItem(int position)
    {
        // Returns the position itself, not the row object.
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
        NewsListViewHolder viewHolder;
        News item = new News();
        boolean header = false;
        // The match is on the exact class name. Maps with a "KEY_HEADER" entry become the header,
        // and other maps are wrapped through getInstance.
        if(this.items.get(position).getClass().getName().toString().equals("com.priratec.mimsconsult.domain.pub.News")) {
            item = (News)this.items.get(position);
        }
        else if(((HashMap)this.items.get(position)).get("KEY_HEADER") != null) {
            header = true;
        }
        else {
            item = new News().getInstance((HashMap)this.items.get(position));
        }

        // Standard view reuse: a new view gets its holder as the tag, and a recycled view returns
        // the holder from its tag.
        if(convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.news_list_item, null);
            viewHolder = new NewsListViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ckItem);
            viewHolder.header = (TextView) convertView.findViewById(R.id.tvHeader);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.body = (TextView) convertView.findViewById(R.id.body);
            viewHolder.publicationImage = (ImageView) convertView.findViewById(R.id.publication_image);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumb);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (NewsListViewHolder) convertView.getTag();
        }

        if(header)
        {
            selectAllCheckBox = viewHolder.checkBox;
            selectAllCheckBox.setChecked(allSelected);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // Select-all treats index 0 as the header and copies every later row into
                    // selectedItems. A News row adds its map, so the entries match what per-row
                    // ticks add. With 1 header and 3 news rows, this gives 3 entries.
                    if (selectAllCheckBox.isChecked()) {
                        for (int x = 0; x < checkBoxes.size(); x++)
                        {
                            ((CheckBox) checkBoxes.get(x)).setChecked(true);
                            allSelected = true;
                        }

                        selectedItems.clear();
                        for (int i = 1; i < items.size(); i++) {
                            // add to selected items
                            Object row = items.get(i);
                            selectedItems.add(row instanceof News ? ((News) row).map : row);
                        }
                    }
                    else {
                        allSelected = false;

                        for (int x = 0; x < checkBoxes.size(); x++) {
                            ((CheckBox) checkBoxes.get(x)).setChecked(false);
                        }

                        selectedItems.clear();
                    }

                    com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DISEASE_FOCUS");
                }
            });

            // Set header
            viewHolder.header.setVisibility(View.VISIBLE);
            // The header reuses the row layout, so the news parts are hidden and only the header
            // text and checkbox show.
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.body.setVisibility(View.GONE);
            viewHolder.publicationImage.setVisibility(View.GONE);
            viewHolder.thumbnail.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.header.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.body.setVisibility(View.VISIBLE);

            // A recycled header view is now a news row, so the select-all reference is dropped
            // before its checkbox is reused.
            if(selectAllCheckBox == viewHolder.checkBox) {
                selectAllCheckBox = null;
            }
            final CheckBox checkBox = viewHolder.checkBox;
            // Recycled views hand back the same checkbox, so the contains check keeps the list
            // free of duplicates.
            if(!checkBoxes.contains(checkBox)) {
                checkBoxes.add(checkBox);
            }

            // The exact class is compared, so subclasses of these two activities do not show
            // checkboxes.
            if(this.activity.getClass().equals(BookmarkListView.class) || this.activity.getClass().equals(HistoryListView.class)) {
                checkBox.setVisibility(View.VISIBLE);

                final News newsItem = item;
                // The checked state is restored from selectedItems because a recycled checkbox may
                // still show the previous row's state.
                checkBox.setChecked(selectedItems.contains(newsItem.map));
                checkBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        if(checkBox.isChecked()) {
                            selectedItems.add(newsItem.map);
                        }
                        else {
                            selectedItems.remove(newsItem.map);
                        }

                        // The header is not counted, so "all" means items.size() - 1. With 1
                        // header and 3 rows, the third tick checks select-all, and any untick
                        // clears it.
                        if(selectedItems.size() == items.size() - 1) {
                            if(selectAllCheckBox != null) {
                                selectAllCheckBox.setChecked(true);
                            }
                            allSelected = true;
                        }
                        else {
                            if(selectAllCheckBox != null) {
                                selectAllCheckBox.setChecked(false);
                            }
                            allSelected = false;
                        }

                        com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DISEASE_FOCUS");
                    }
                });
            }
            else
                checkBox.setVisibility(View.GONE);

            String title = item.title;
            String status = item.title;
            String desc = item.intro;
            new CacheStore(activity.getApplicationContext(), 3);

            if(status != null) {
                viewHolder.title.setText(title);
            }
            else {
                viewHolder.title.setVisibility(View.GONE);
            }
            // A title wrapping past two lines is cut with ContentUtils.ellipsize, using the view's
            // paint and current width.
            if(viewHolder.title.getLineCount() > 2)
            {
                String newtext = ContentUtils.ellipsize(viewHolder.title.getPaint(), viewHolder.title.getText().toString(), viewHolder.title.getWidth());
                viewHolder.title.setText(newtext);
                viewHolder.title.setVisibility(View.VISIBLE);
            }

            if(desc != null) {
                // The intro is treated as HTML, so markup in it is rendered rather than shown.
                viewHolder.body.setText(Html.fromHtml(desc));
            }
            else {
                viewHolder.body.setVisibility(View.GONE);
            }
            if(viewHolder.body.getLineCount() > 2)
            {
                String newtext = ContentUtils.ellipsize(viewHolder.body.getPaint(), viewHolder.body.getText().toString(), viewHolder.body.getWidth());
                viewHolder.body.setText(newtext);
                viewHolder.body.setVisibility(View.VISIBLE);
            }

            // The thumbnail is scaled to 165 by 165 and loaded asynchronously into this row's
            // ImageView.
            ScaledImageTask scaledImage = new ScaledImageTask(viewHolder.thumbnail, null, 165, 165);
            // Only the first cover image is used. With no cover image the thumbnail is hidden.
            if(item.coverImageItems.isEmpty()) {
                viewHolder.thumbnail.setVisibility(View.GONE);
            }
            else {
                scaledImage.execute(new String[]{((CoverImage) item.coverImageItems.get(0)).squareThumbnailImageUrl});

                viewHolder.thumbnail.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public final void notifyDataSetChanged()
    {
        // The refresh runs before the base notification so the redraw sees the refreshed state.
        this.refresh("KEY_DISEASE_FOCUS", true);

        super.notifyDataSetChanged();
    }
}
