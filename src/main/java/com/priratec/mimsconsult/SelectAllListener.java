/*
 * Handles taps on the header's select-all box. Checking it ticks every tracked row checkbox and
 * selects every item after the header; clearing it clears both. Either way the selection is
 * forwarded under the medical-event key.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

final class SelectAllListener
  implements View.OnClickListener
{
  private EventListAdapter owner;
  
  SelectAllListener(EventListAdapter paramEventListAdapter)
  {
    this.owner = paramEventListAdapter;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (this.owner.selectAllBox.isChecked())
    {
      for (int i = 0; i < this.owner.checkBoxes.size(); i++)
      {
        ((CheckBox)this.owner.checkBoxes.get(i)).setChecked(true);
        this.owner.allSelected = true;
      }
      // Selection is rebuilt straight from items, so it holds the raw entries (events or maps)
      // rather than the fromMap copies ItemCheckListener adds.
      this.owner.selectedItems.clear();
      // the first item is the header row
      for (int j = 1; j < this.owner.items.size(); j++) {
        this.owner.selectedItems.add(this.owner.items.get(j));
      }
    }
    else
    {
      this.owner.allSelected = false;
      for (int k = 0; k < this.owner.checkBoxes.size(); k++) {
        ((CheckBox)this.owner.checkBoxes.get(k)).setChecked(false);
      }
      this.owner.selectedItems.clear();
    }
    com.github.clans.fab.CacheHelper.sendSelectedItems(this.owner.activity, this.owner.selectedItems, "KEY_MEDICAL_EVENT");
  }
}
