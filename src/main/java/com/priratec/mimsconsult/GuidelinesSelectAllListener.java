/*
 * Handles a tap on the header's select-all box. Checking it ticks every row checkbox bound so far
 * and selects all items after the header, while unchecking clears both. The selection is then sent
 * under the guidelines key.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

final class GuidelinesSelectAllListener implements View.OnClickListener {
    private GuidelinesListAdapter adapter;
    GuidelinesSelectAllListener(GuidelinesListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        if (adapter.selectAllBox.isChecked()) {
            for (int i = 0; i < adapter.checkBoxes4.size(); i++) {
                ((CheckBox) adapter.checkBoxes4.get(i)).setChecked(true);
                adapter.allSelected3 = true;
            }
            adapter.selectedItems.clear();
            // Starts at 1 because item 0 is the header. Rows not yet bound pick up their checked
            // state from this list when they are drawn.
            for (int i = 1; i < adapter.items.size(); i++) {
                adapter.selectedItems.add(adapter.items.get(i));
            }
        } else {
            adapter.allSelected3 = false;
            for (int i = 0; i < adapter.checkBoxes4.size(); i++) {
                ((CheckBox) adapter.checkBoxes4.get(i)).setChecked(false);
            }
            adapter.selectedItems.clear();
        }
        com.github.clans.fab.CacheHelper.sendSelectedItems(adapter.activity, adapter.selectedItems, "KEY_GUIDELINES");
    }
}
