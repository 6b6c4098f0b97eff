/*
 * Reacts to the conference select-all checkbox. When checked, it ticks every tracked row box, sets
 * allChecked and rebuilds selectedItems from the rows. When unchecked, it clears the flag, the
 * boxes and the selection. The result is broadcast under KEY_CONFERENCE_REPORT in both cases.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

import com.priratec.mimsconsult.domain.pub.ConferenceTopic;

final class ConferenceReportSelectAllListener implements View.OnClickListener
{
  
  ConferenceReportSelectAllListener(ConferenceReportListAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View view)
  {
    if (adapter.selectAllBox.isChecked()) {
      for (int i = 0; i < adapter.checkBoxes6.size(); i++)
      {
        ((CheckBox)adapter.checkBoxes6.get(i)).setChecked(true);
        // allChecked is assigned inside the loop, so it is set only when at least one row checkbox
        // has been bound, even though every row is still selected below.
        adapter.allChecked = true;
      }
      adapter.selectedItems.clear();
      // Index 1 skips the header. Topics are added by their map, as a row check adds them.
      for (int j = 1; j < adapter.items.size(); j++) {
        adapter.selectedItems.add(adapter.items.get(j) instanceof ConferenceTopic ? ((ConferenceTopic) adapter.items.get(j)).map : adapter.items.get(j));
      }
    } else {
      adapter.allChecked = false;
      for (int k = 0; k < adapter.checkBoxes6.size(); k++) {
        ((CheckBox)adapter.checkBoxes6.get(k)).setChecked(false);
      }
      adapter.selectedItems.clear();
    }
    com.github.clans.fab.CacheHelper.sendSelectedItems(adapter.activity, adapter.selectedItems, "KEY_CONFERENCE_REPORT");
  }
  
  private ConferenceReportListAdapter adapter;
}
