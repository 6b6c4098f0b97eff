/*
 * Binds guideline maps to list rows. A map holding KEY_HEADER becomes a header row with a
 * select-all checkbox, and any other map becomes a row with a title, specialties and its own
 * checkbox. The selection lives in selectedItems from the base class. The header's checkbox, every
 * row checkbox seen so far and the all-selected flag are kept here so the two click listeners can
 * update them. Checked states are re-derived from selectedItems on each bind, so recycled rows
 * show the right state.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class GuidelinesListAdapter extends ListAdapterBase {
    private LayoutInflater inflater = null;
    /**
     * Gets every non-header row's checkbox once, when a row is first bound with it.
     */
    ArrayList checkBoxes4;
    /**
     * True while every non-header item is selected; it is read when the header row is bound.
     */
    boolean allSelected3;
    public GuidelinesListAdapter(Activity a, ArrayList d) {
        activity = a;
        items = d;
        selectedItems = new ArrayList();
        checkBoxes4 = new ArrayList();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Called with the same key the click listeners send selections under.
        refresh("KEY_GUIDELINES", false);
    }

    public int getCount() {
        // Returns 0 for a null or empty list.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The header row's checkbox while it is on screen. It becomes null once its view is reused for
     * a normal row.
     */
    CheckBox selectAllBox;

    
    @Override
    public void notifyDataSetChanged() {
        // The refresh runs before the base notify, so the rows it redraws see the refreshed state.
        refresh("KEY_GUIDELINES", true);
        super.notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final HashMap<String, Object> drugItem = (HashMap<String, Object>) items.get(position);
        boolean isHeader = false;
        // A row is a header when KEY_HEADER maps to a non-null value.
        isHeader = drugItem.get("KEY_HEADER") != null;
        final GuidelineRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calculator_list_item, null);
            holder = new GuidelineRowHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ckItem);
            holder.headerText = (TextView) convertView.findViewById(R.id.tvHeader);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.sub_title);
            holder.accessoryIcon = (ImageView) convertView.findViewById(R.id.accessory);
            convertView.setTag(holder);
        } else {
            holder = (GuidelineRowHolder) convertView.getTag();
        }

        if (isHeader) {
            selectAllBox = holder.checkBox;
            selectAllBox.setChecked(allSelected3);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(new GuidelinesSelectAllListener(this));
            holder.accessoryIcon.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.subtitleText.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.VISIBLE);
        } else {
            holder.accessoryIcon.setVisibility(View.VISIBLE);
            holder.headerText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            final CheckBox checkBox = holder.checkBox;
            // A recycled header view that turns into a normal row must stop serving as the
            // select-all box.
            if (selectAllBox == checkBox)
                selectAllBox = null;
            if (!checkBoxes4.contains(checkBox))
                checkBoxes4.add(checkBox);
            // HashMap equality compares contents, so a selected map matches this row's map by
            // value.
            checkBox.setChecked(selectedItems.contains(drugItem));
            // Checkboxes show only when the host's class is exactly one of these two; subclasses
            // do not match.
            if (activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class)) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(new GuidelineItemClickListener(this, checkBox, drugItem));
            } else {
                checkBox.setVisibility(View.GONE);
            }
            String name = (String) drugItem.get("name");
            // A null name leaves the title text as it was.
            if (name != null) {
                holder.titleText.setText(name);
            }
            ArrayList<String> specialties = (ArrayList<String>) drugItem.get("specialties");
            String specText = "";
            if (specialties != null) {
                for (int i = 0; i < specialties.size(); i++) {
                    String specialty = specialties.get(i);
                    String commaDelimiter = ", ";
                    specText += specialty + commaDelimiter;
                }

                if (specialties.size() != 0) {
                    // Drops the trailing comma and space. For example, "Cardiology, Oncology, "
                    // becomes "Cardiology, Oncology".
                    specText = specText.substring(0, specText.length() - 2);
                    holder.subtitleText.setText(name);
                }
            }
            if (specText != null && specText.length() > 0) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(specText);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
                holder.subtitleText.setText(specText);
            }
        }

        return convertView;
    }
}
