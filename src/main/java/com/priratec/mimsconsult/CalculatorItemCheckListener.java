/*
 * Handles a tap on one calculator row's checkbox. It adds or removes that row's map in the
 * adapter's shared selectedItems, then syncs the select-all box and allSelected. Finally it
 * broadcasts the whole selection under KEY_CALCS.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

import java.util.HashMap;

final class CalculatorItemCheckListener implements View.OnClickListener
{
  
    CalculatorItemCheckListener(CalculatorListAdapter adapter, CheckBox checkBox, HashMap item) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.item = item;
    }
    
    @Override
    public final void onClick(View view) {
        // Everything counts as selected when the selection is one short of items, because the
        // header row is left out of selection. For example, 5 items with 4 selected gives
        // all-selected. selectAllBox may be null when no header view is bound.
        if (this.checkBox.isChecked())this.adapter.selectedItems.add(this.item);else adapter.selectedItems.remove(item);if (adapter.selectedItems.size() == adapter.items.size() - 1) {
                if (adapter.selectAllBox != null) adapter.selectAllBox.setChecked(true);adapter.allSelected = true;} else {if (adapter.selectAllBox != null)adapter.selectAllBox.setChecked(false);adapter.allSelected = false;}
                                                                                                                   com.github.clans.fab.CacheHelper.sendSelectedItems(adapter.activity, adapter.selectedItems, "KEY_CALCS");
    }
    
    private CalculatorListAdapter adapter;
    private CheckBox checkBox;
    private HashMap item;
}
