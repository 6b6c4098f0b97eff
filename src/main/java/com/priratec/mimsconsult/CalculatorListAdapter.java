/*
 * Turns a list of HashMap rows into calculator list views. A row with a KEY_HEADER entry becomes a
 * select-all checkbox. Other rows show a name, an optional subtext and, on the bookmark and
 * history screens only, a per-row checkbox. Selection lives in the inherited selectedItems,
 * checkBoxes and allSelected fields, which CalculatorItemCheckListener and
 * CalculatorSelectAllListener change directly. refresh runs with KEY_CALCS at construction and on
 * each data change, the same key the listeners broadcast under.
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

public final class CalculatorListAdapter extends ListAdapterBase {

    private LayoutInflater inflater = null;
    /**
     * Set whenever the header row is bound and cleared when its recycled checkbox is reused by an
     * ordinary row, so the item listener checks it for null.
     */
    CheckBox selectAllBox;

    public CalculatorListAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
        selectedItems = new ArrayList();
        checkBoxes = new ArrayList();
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refresh("KEY_CALCS", false);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows instead of throwing.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row data, since getView reads rows straight
        // from items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse = null;
        HashMap item = (HashMap) items.get(position);
        final boolean isHeader = item.get("KEY_HEADER") != null;
        BookmarkViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once and cached in the holder, which is stored as the
            // view's tag so recycled views skip the lookups.
            viewToUse = inflater.inflate(R.layout.calculator_list_item, null);
            holder = new BookmarkViewHolder();
            holder.checkBox = (CheckBox) viewToUse.findViewById(R.id.ckItem);
            holder.titleView = (TextView) viewToUse.findViewById(R.id.tvHeader);
            holder.subtitleView = (TextView) viewToUse.findViewById(R.id.title);
            holder.countView = (TextView) viewToUse.findViewById(R.id.sub_title);
            holder.imageView = (ImageView) viewToUse.findViewById(R.id.accessory);
            viewToUse.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
            viewToUse = convertView;
        }
        String subText;
        if (isHeader) {
            // The header's checkbox becomes the select-all box and gets a fresh listener on every
            // bind.
            selectAllBox = holder.checkBox;
            selectAllBox.setChecked(allSelected);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(new CalculatorSelectAllListener(this));
            holder.imageView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.VISIBLE);
            final CheckBox check = holder.checkBox;
            // A recycled header view reused as a row must stop being the select-all box. Otherwise
            // the item listener would tick or untick this row's box while syncing select-all.
            if (selectAllBox == check)
                selectAllBox = null;
            // Each row checkbox bound so far is kept once, so select-all can set them all.
            if (!this.checkBoxes.contains(check))
                this.checkBoxes.add(check);
            // Row checkboxes appear only when the host's class is exactly BookmarkListView or
            // HistoryListView, because equals compares classes and so excludes subclasses.
            if (activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class)) {
                check.setVisibility(View.VISIBLE);
                // The checked state is restored from selectedItems on every bind, because a
                // recycled checkbox still holds the previous row's state.
                check.setChecked(selectedItems.contains(item));
                check.setOnClickListener(new CalculatorItemCheckListener(this, check, item));
            } else {
                check.setVisibility(View.GONE);
            }
            String name = (String) item.get("name");
            subText = (String) item.get("subtext");
            if (name != null) {
                holder.subtitleView.setText(name);
            }
            // A null or empty subtext hides the second line.
            if (subText != null && subText.length() > 0) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(subText);
            } else {
                holder.countView.setVisibility(View.GONE);
                holder.countView.setText(subText);
            }
        }
        return viewToUse;
    }

    @Override
    public void notifyDataSetChanged() {
        refresh("KEY_CALCS", true);
        super.notifyDataSetChanged();
    }

}
