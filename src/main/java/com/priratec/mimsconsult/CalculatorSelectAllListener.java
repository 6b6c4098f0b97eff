/*
 * Reacts to the select-all checkbox. When it becomes checked, it ticks every tracked row checkbox,
 * sets allSelected and fills selectedItems with all rows after the header. When it becomes
 * unchecked, it clears them. Either way it broadcasts the new selection under KEY_CALCS.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

final class CalculatorSelectAllListener implements View.OnClickListener
{
  
  CalculatorSelectAllListener(CalculatorListAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View view)
  {
    if (adapter.selectAllBox.isChecked()) {
      for (int i = 0; i < adapter.checkBoxes.size(); i++)
      {
        ((CheckBox)adapter.checkBoxes.get(i)).setChecked(true);
        // allSelected is assigned inside the loop, so it is set only when at least one row
        // checkbox has been bound.
        adapter.allSelected = true;
      }
      adapter.selectedItems.clear();
      // Starts at 1 to skip the header row at index 0.
      for (int j = 1; j < adapter.items.size(); j++) {
        adapter.selectedItems.add(adapter.items.get(j));
      }
    } else {
      adapter.allSelected = false;
      for (int k = 0; k < adapter.checkBoxes.size(); k++) {
        ((CheckBox)adapter.checkBoxes.get(k)).setChecked(false);
      }
      adapter.selectedItems.clear();
    }
    com.github.clans.fab.CacheHelper.sendSelectedItems(adapter.activity, adapter.selectedItems, "KEY_CALCS");
  }
  
  private CalculatorListAdapter adapter;
}
