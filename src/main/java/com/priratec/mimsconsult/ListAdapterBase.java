/*
 * Shared base for list adapters that, on the bookmark and history screens, keeps one header row at
 * index 0 of items and broadcasts the current selection. Subclasses fill items, selectedItems,
 * checkBoxes and activity, then call refresh after the list changes; refresh first drops any old
 * header and re-adds one only when two or more real rows remain.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.github.clans.fab.CacheHelper;
import com.priratec.mimsconsult.domain.MedicalEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Base adapter for components with a listview
 * 
 */
public abstract class ListAdapterBase extends BaseAdapter
{
    protected ArrayList items;
    protected Activity activity;

    protected ArrayList selectedItems;

    protected ArrayList checkBoxes;

    protected boolean allSelected;

    protected final void refresh(String activityTag,
	    boolean resetCheckBoxVariables)
    {
	if (activity.getClass().equals(BookmarkListView.class)
		|| activity.getClass().equals(HistoryListView.class))
	{
	    // Example: a header plus two rows drops to two rows and then gains a header again; a
	    // single remaining row stays without one.
	    if (items != null && items.size() > 0)
	    {
		if (activityTag == "KEY_MEDICAL_EVENT")
		{
		    if (((MedicalEvent) items.get(0))
			    .eventStartTime == null)
			items.remove(0);

		    if (items != null && items.size() > 1)
		    {
			new HashMap().put("KEY_HEADER", "KEY_HEADER");
			items.add(0, new MedicalEvent());
		    }
		}
		else
		{
		    if (((HashMap) items.get(0)).get("KEY_HEADER") != null)
			items.remove(0);

		    if (items != null && items.size() > 1)
		    {
			HashMap header = new HashMap();
			header.put("KEY_HEADER", "KEY_HEADER");
			items.add(0, header);
		    }
		}
	    }

	    CacheHelper
		    .sendSelectedItems(
			    activity,
			    selectedItems,
			    activityTag);
	}

	// Resetting clears both the row checkboxes and the selection list, so selectedItems must be
	// non-null whenever checkBoxes is.
	if (resetCheckBoxVariables && checkBoxes != null)
	{
	    // Uncheck checkboxes
	    allSelected = false;
	    for (int i = 0; i < checkBoxes.size(); i++)
		((CheckBox) checkBoxes.get(i)).setChecked(false);
	    selectedItems.clear();
	}
    }
}
