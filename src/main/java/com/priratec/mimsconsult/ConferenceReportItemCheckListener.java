/*
 * Handles a tap on one conference row's checkbox. It adds or removes the topic's map in the
 * adapter's selectedItems, then syncs the select-all box and allChecked. Finally it broadcasts the
 * selection under KEY_CONFERENCE_REPORT.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.CheckBox;

import com.priratec.mimsconsult.domain.pub.ConferenceTopic;

final class ConferenceReportItemCheckListener implements View.OnClickListener
{
  
    ConferenceReportItemCheckListener(ConferenceReportListAdapter adapter, CheckBox checkBox, ConferenceTopic topic) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.topic = topic;
    }
    
    @Override
    public final void onClick(View view) {
        // The map is stored, not the ConferenceTopic, so entries match those added by select-all
        // and looked up by getView.
        if (this.checkBox.isChecked()) adapter.selectedItems.add(this.topic.map); else adapter.selectedItems.remove(this.topic.map);
        // All rows count as selected when the selection is one short of items, since the header is
        // left out. For example, 6 items with 5 selected gives all-checked.
        if (adapter.selectedItems.size() == adapter.items.size() - 1) {
            if (adapter.selectAllBox != null) adapter.selectAllBox.setChecked(true); adapter.allChecked = true;} else {if (adapter.selectAllBox != null)adapter.selectAllBox.setChecked(false);adapter.allChecked = false;}
                                                                                                                   com.github.clans.fab.CacheHelper.sendSelectedItems(adapter.activity, adapter.selectedItems, "KEY_CONFERENCE_REPORT");
    }
    
    private ConferenceReportListAdapter adapter;
    private CheckBox checkBox;
    private ConferenceTopic topic;
}
