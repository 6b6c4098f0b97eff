/*
 * Handles a tap on one guideline row's checkbox. It syncs the adapter's selection list with the
 * box's new state, updates the select-all box and flag, then sends the selection under the
 * guidelines key.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

import java.util.HashMap;

final class GuidelineItemClickListener implements View.OnClickListener {
    private GuidelinesListAdapter adapter;
    private CheckBox checkBox;
    private HashMap item;
    GuidelineItemClickListener(GuidelinesListAdapter adapter, CheckBox checkBox, HashMap item) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.item = item;
    }

    public void onClick(View view) {
        if (checkBox.isChecked()) {
            adapter.selectedItems.add(item);
        } else {
            adapter.selectedItems.remove(item);
        }
        // The list's first item is the header, so all rows are selected when the count is one less
        // than the item count, for example 4 of 5.
        if (adapter.selectedItems.size() == adapter.items.size() - 1) {
            if (adapter.selectAllBox != null) {
                adapter.selectAllBox.setChecked(true);
            }
            adapter.allSelected3 = true;
        } else {
            if (adapter.selectAllBox != null) {
                adapter.selectAllBox.setChecked(false);
            }
            adapter.allSelected3 = false;
        }
        com.github.clans.fab.CacheHelper.sendSelectedItems(adapter.activity, adapter.selectedItems, "KEY_GUIDELINES");
    }
}
