/*
 * Backs the disease focus list, where each row is a SpecialReport, a HashMap converted into one,
 * or a header map with a select-all checkbox. Ticking the header selects every entry after index
 * 0, and unticking clears the selection. The result is passed to CacheHelper under
 * KEY_DISEASE_FOCUS, the key also given to refresh. checkBoxes, allSelected and selectedItems come
 * from ListAdapterBase. Thumbnails load through a background scaling task at 165 by 165 and are
 * stretched to fit.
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

import com.priratec.mimsconsult.domain.pub.SpecialReport;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;

public final class DiseaseFocusListAdapter extends ListAdapterBase {
  private LayoutInflater inflater = null;

  public DiseaseFocusListAdapter(Activity activity, ArrayList items) {
    this.activity = activity;
    this.items = items;
    selectedItems = new ArrayList();
    checkBoxes = new ArrayList();
    inflater = (LayoutInflater) this.activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    refresh("KEY_DISEASE_FOCUS", false);
  }

  @Override
  public final int getCount() {
    return items != null && items.size() > 0 ? items.size() : 0;
  }

  @Override
  public final Object getItem(int position) {
    // Returns the position boxed as an Integer, not the entry.
    return Integer.valueOf(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(final int position, View convertView, ViewGroup parent) {

    SpecialReport report = new SpecialReport();
    boolean isHeader = false;
    // Only an exact SpecialReport class name takes this branch; anything else is cast to HashMap.
    if (items.get(position).getClass().getName().toString()
        .equals("com.priratec.mimsconsult.domain.pub.SpecialReport")) {
      report = (SpecialReport) items.get(position);
    } else {
      HashMap item = (HashMap) items.get(position);
      // Any non-null KEY_HEADER value marks the header row, whose report is never read.
      if (item.get("KEY_HEADER") != null) {
        isHeader = true;
      } else {
        report = new SpecialReport().getInstance(item);
      }
    }

    final DiseaseFocusViewHolder holder;
    // Recycled views carry their holder in the tag, so lookups happen only on inflation.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.diseasefocus_list_item, null);

      holder = new DiseaseFocusViewHolder();
      holder.title = (TextView) convertView.findViewById(R.id.title);
      holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumb);
      convertView.setTag(holder);
    } else {
      holder = (DiseaseFocusViewHolder) convertView.getTag();
    }

    if (isHeader) {
      final CheckBox chkDiseasefocus = (CheckBox) convertView.findViewById(R.id.ckItem);
      // allSelected restores the header's checkbox state each time the header row is bound.
      chkDiseasefocus.setChecked(allSelected);
      chkDiseasefocus.setVisibility(View.VISIBLE);
      chkDiseasefocus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (chkDiseasefocus.isChecked()) {
            for (int i = 0; i < checkBoxes.size(); i++) {
              ((CheckBox) checkBoxes.get(i)).setChecked(true);
            }
            // This is set after the loop, so it becomes true even when checkBoxes is empty.
            allSelected = true;
            selectedItems.clear();
            // Index 0 is skipped: with 5 entries, indices 1 to 4 are added, giving 4 selections.
            for (int i = 1; i < items.size(); i++) {
              selectedItems.add(items.get(i));
            }
          } else {
            allSelected = false;
            for (int i = 0; i < checkBoxes.size(); i++) {
              ((CheckBox) checkBoxes.get(i)).setChecked(false);
            }
            selectedItems.clear();
          }

          com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DISEASE_FOCUS");
        }
      });

      holder.title.setVisibility(View.GONE);
    } else {
      // The checkbox is hidden explicitly because a recycled header view may still show it.
      convertView.findViewById(R.id.ckItem).setVisibility(View.GONE);
      holder.title.setVisibility(View.VISIBLE);
      new CacheStore(activity.getApplicationContext(), 3);

      if (!report.name.equals("")) {
        holder.title.setText(Html.fromHtml(report.name));
      } else {
        holder.title.setVisibility(View.GONE);
      }

      // A null cover image only hides the thumbnail, leaving any earlier drawable in place while
      // hidden.
      if (report.coverImage != null) {
        ScaledImageTask imageTask = new ScaledImageTask(holder.thumbnail,
            null, 165, 165);
        imageTask.execute(report.coverImage.squareThumbnailImageUrl);

        holder.thumbnail.setVisibility(View.VISIBLE);
        // FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
      } else {
        holder.thumbnail.setVisibility(View.GONE);
      }
    }

    return convertView;
  }

  @Override
  public final void notifyDataSetChanged() {
    // refresh runs before observers are notified, with true here and false in the constructor.
    refresh("KEY_DISEASE_FOCUS", true);
    super.notifyDataSetChanged();
  }
}
