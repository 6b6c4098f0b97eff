/*
 * Keeps the adapter's selection in step with one event row's checkbox: a tick adds a copy of the
 * event built from its data map, and clearing it removes such a copy. It then updates allSelected
 * and the header box, and forwards the selection under the medical-event key.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

import com.priratec.mimsconsult.domain.MedicalEvent;

final class ItemCheckListener
  implements View.OnClickListener
{
  private EventListAdapter owner;
  private CheckBox box;
  private MedicalEvent event;
  
  ItemCheckListener(EventListAdapter paramEventListAdapter, CheckBox paramCheckBox, MedicalEvent paramMedicalEvent)
  {
    this.owner = paramEventListAdapter;
    this.box = paramCheckBox;
    this.event = paramMedicalEvent;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (this.box.isChecked()) {
      this.owner.selectedItems.add(new MedicalEvent().fromMap(this.event.data));
    } else {
      this.owner.selectedItems.remove(new MedicalEvent().fromMap(this.event.data));
    }
    // all rows but the header are selected
    if (this.owner.selectedItems.size() == this.owner.items.size() - 1)
    {
      if (this.owner.selectAllBox != null) {
        this.owner.selectAllBox.setChecked(true);
      }
      this.owner.allSelected = true;
    }
    else
    {
      if (this.owner.selectAllBox != null) {
        this.owner.selectAllBox.setChecked(false);
      }
      this.owner.allSelected = false;
    }
    com.github.clans.fab.CacheHelper.sendSelectedItems(this.owner.activity, this.owner.selectedItems, "KEY_MEDICAL_EVENT");
  }
}
