/*
 * Binds a list of medical events to rows, where each item is either a MedicalEvent or a HashMap
 * converted to one on the fly. An event with no id is drawn as the header row holding the
 * select-all checkbox. Other rows show the name, the date range, the organiser and an accessory
 * icon when extra fields exist. Selection state (selectedItems, checkBoxes, allSelected,
 * selectAllBox) is shared with ItemCheckListener and SelectAllListener, which change it on clicks.
 * refresh with the medical-event key runs at construction and on every notifyDataSetChanged.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class EventListAdapter
extends ListAdapterBase
{
	private LayoutInflater inflater = null;
	/**
	 * Checkbox of the header row currently bound, or null once that row's view is reused for an
	 * ordinary event; ItemCheckListener checks it for null before use.
	 */
	CheckBox selectAllBox;

	public EventListAdapter(Activity paramActivity, ArrayList paramArrayList)
	{
		// Each adapter keeps its own inflater, taken from its activity.
		inflater = (LayoutInflater)paramActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = paramArrayList;
		this.activity = paramActivity;
		this.selectedItems = new ArrayList();
		this.checkBoxes = new ArrayList();
		// refresh gets false here and true from notifyDataSetChanged; selection starts empty.
		refresh("KEY_MEDICAL_EVENT", false);
	}

	// True when the map holds a non-empty value besides the fields already shown in the row.
	private static boolean hasDisplayFields(HashMap paramHashMap)
	{
		boolean bool = false;
		int i = 0;
		Iterator localIterator = paramHashMap.entrySet().iterator();
		while (localIterator.hasNext()){
			Map.Entry localEntry = (Map.Entry)localIterator.next();
			// Keys are cast to String, so a non-String key throws. Example: a map with event_name,
			// start_date and one other key holding a non-empty value counts 1, giving true; a map
			// with only the four shown keys, or only null or empty values elsewhere, gives false.
			if ((!((String)localEntry.getKey()).equals("event_name")) && (!((String)localEntry.getKey()).equals("start_date")) && (!((String)localEntry.getKey()).equals("end_date")) && (!((String)localEntry.getKey()).equals("organisor"))
					&& (localEntry.getValue() != null) && (!localEntry.getValue().toString().equals("")))
				i++;
		}

		if (i != 0)
			bool = true;
		return bool;
	}

	@Override
	public final int getCount()
	{
		int i;
		// A null or empty list reports zero rows, so getView is never asked for a position.
		if ((this.items == null) ||(this.items.size() <= 0))
			i = 0;
		else
			i = this.items.size();
		return i;
	}

	@Override
	public final Object getItem(int paramInt)
	{
		// Returns the position itself as an Integer rather than the event; code that needs the
		// event must index items.
		return Integer.valueOf(paramInt);
	}

	@Override
	public final long getItemId(int paramInt)
	{
		return paramInt;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		Object localObject2;
		Object localObject1;
		// For a map item, localObject2 keeps the raw map so the accessory check below reads it
		// directly instead of the event's data.
		if (this.items.get(paramInt) instanceof MedicalEvent){
			localObject1 = (MedicalEvent)this.items.get(paramInt);
			localObject2 = null;
		}else{
			localObject2 = (HashMap)this.items.get(paramInt);
			localObject1 = new MedicalEvent().fromMap((HashMap)localObject2);
		}

		// an event without an id is the select-all header row
		int i = 0;
		if (((MedicalEvent)localObject1).id == null)
			i = 1;
		// A recycled row view is reused, but its child views are looked up again on every bind
		// because no holder is stored with the view.
		if (paramView == null)
			paramView = inflater.inflate(R.layout.event_list_item, null);
		EventViewHolder localEventViewHolder = new EventViewHolder();
		localEventViewHolder.titleView = ((TextView)paramView.findViewById(R.id.tvTitle));
		localEventViewHolder.dateView = ((TextView)paramView.findViewById(R.id.tvDate));
		localEventViewHolder.descriptionView = ((TextView)paramView.findViewById(R.id.tvDescription));
		localEventViewHolder.checkBox = ((CheckBox)paramView.findViewById(R.id.ckItem));
		localEventViewHolder.headerView = ((TextView)paramView.findViewById(R.id.tvHeader));
		localEventViewHolder.accessoryView = ((ImageView)paramView.findViewById(R.id.accessory));
		if (i != 0){
			// The header keeps a reference to its checkbox so item clicks can tick or clear it,
			// and shows allSelected again whenever it is rebound.
			this.selectAllBox = localEventViewHolder.checkBox;
			this.selectAllBox.setChecked(this.allSelected);
			this.selectAllBox.setVisibility(View.VISIBLE);
			this.selectAllBox.setOnClickListener(new SelectAllListener(this));
			localEventViewHolder.titleView.setVisibility(View.GONE);
			localEventViewHolder.headerView.setVisibility(View.VISIBLE);
			localEventViewHolder.dateView.setVisibility(View.GONE);
			localEventViewHolder.descriptionView.setVisibility(View.GONE);
			localEventViewHolder.accessoryView.setVisibility(View.GONE);
		}else{
			localEventViewHolder.headerView.setVisibility(View.GONE);
			localEventViewHolder.titleView.setVisibility(View.VISIBLE);
			CheckBox localCheckBox = localEventViewHolder.checkBox;
			// If this view served as the header before and now shows an event, the adapter drops
			// its select-all reference so item clicks stop toggling this box.
			if (this.selectAllBox == localCheckBox)
				this.selectAllBox = null;
			// Every distinct checkbox bound to an event row is kept so SelectAllListener can tick
			// or clear all of them; a recycled box is added only once.
			if (!this.checkBoxes.contains(localCheckBox))
				this.checkBoxes.add(localCheckBox);
			// Checkboxes show only when the host's class is exactly BookmarkListView or
			// HistoryListView, since getClass is compared with equals and subclasses do not match;
			// other screens hide them.
			if ((this.activity.getClass().equals(BookmarkListView.class)) || (this.activity.getClass().equals(HistoryListView.class))){
				localCheckBox.setVisibility(View.VISIBLE);
				// selectedItems holds copies built by fromMap in ItemCheckListener, so whether
				// this box shows as checked depends on how MedicalEvent defines equality.
				localCheckBox.setChecked(this.selectedItems.contains(localObject1));
				localCheckBox.setOnClickListener(new ItemCheckListener(this, localCheckBox, (MedicalEvent)localObject1));
			}else{
				localCheckBox.setVisibility(View.GONE);
			}

			ContentUtils.buildEventKey((MedicalEvent)localObject1);
			localEventViewHolder.titleView.setText(((MedicalEvent)localObject1).name);
			// Dates show only when both are non-empty: equal dates show once, otherwise start 'X'
			// and end 'Y' show as 'X to Y'; if either is empty the date line is hidden.
			if (!TextUtils.isEmpty(((MedicalEvent)localObject1).startDate) && !TextUtils.isEmpty(((MedicalEvent)localObject1).endDate))
				if (((MedicalEvent)localObject1).startDate.equals(((MedicalEvent)localObject1).endDate)){
					localEventViewHolder.dateView.setText(((MedicalEvent)localObject1).startDate);
					localEventViewHolder.dateView.setVisibility(View.VISIBLE);
				}else{
					localEventViewHolder.dateView.setText(((MedicalEvent)localObject1).startDate + " to " + ((MedicalEvent)localObject1).endDate);
					localEventViewHolder.dateView.setVisibility(View.VISIBLE);
				}else{
					localEventViewHolder.dateView.setVisibility(View.GONE);
				}

			if (!TextUtils.isEmpty(((MedicalEvent)localObject1).organiser)){
				localEventViewHolder.descriptionView.setText("Organiser: " + ((MedicalEvent)localObject1).organiser);
				localEventViewHolder.descriptionView.setVisibility(View.VISIBLE);
			}else{
				localEventViewHolder.descriptionView.setVisibility(View.GONE);
			}

			// Each else pairs with the nearest if: a raw map item is checked directly, giving
			// VISIBLE or GONE, and a MedicalEvent item is checked through its data map.
			if (localObject2 != null)
				if (hasDisplayFields((HashMap)localObject2))
					localEventViewHolder.accessoryView.setVisibility(View.VISIBLE);
			else
				localEventViewHolder.accessoryView.setVisibility(View.GONE);
			else
				if (hasDisplayFields(((MedicalEvent)this.items.get(paramInt)).data))
					localEventViewHolder.accessoryView.setVisibility(View.VISIBLE);
				else
					localEventViewHolder.accessoryView.setVisibility(View.GONE);
		}

		return paramView;
	}

	@Override
	public final void notifyDataSetChanged()
	{
		// refresh runs before the superclass notifies observers, so any rebinding happens after
		// it.
		refresh("KEY_MEDICAL_EVENT", true);
		super.notifyDataSetChanged();
	}
}
