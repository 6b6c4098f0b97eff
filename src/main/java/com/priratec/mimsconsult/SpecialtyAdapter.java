/*
 * Shows specialties in a list, inflating each row from specialty_row_item and keeping its name and
 * id text views in a SpecialtyViewHolder stored as the row's tag. Items are read by position from
 * the list given to the constructor, which is also handed to ArrayAdapter.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.Specialty;

import java.util.List;

final class SpecialtyAdapter extends ArrayAdapter {
	private List specialties;
	private SpecialtyViewHolder holder;
	
	public SpecialtyAdapter(SpecialtyActivity activity, Context context, int resource, List objects) {
		// The resource argument is not used; the base adapter is always given simple_list_item_1,
		// while getView inflates its own row layout.
		super(context, android.R.layout.simple_list_item_1, objects);
		this.specialties = objects;
	}
	
	final private Specialty getSpecialty(int position) {
		return (Specialty) specialties.get(position);
	}
	
	@Override
	final public Object getItem(int position) {
		return getSpecialty(position);
	}
	
	@Override
	final public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		holder = null;
		
		// A new row gets its view holder built once, and a recycled row reuses the holder from its
		// tag, so no lookups repeat.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.specialty_row_item, parent, false);
			
			holder = new SpecialtyViewHolder();
			
			holder.nameView = (TextView) row.findViewById(R.id.tvSpecialtyName); 
			holder.idView = (TextView) row.findViewById(R.id.tvSpecialtyId);
			
			row.setTag(holder);
		}
		else {
			holder = (SpecialtyViewHolder) row.getTag();
		}
		
		Specialty specialty = getSpecialty(position);
		
		// A null entry leaves a recycled row showing the text it held before; otherwise the name
		// view also carries the Specialty as its tag.
		if (specialty != null) {
			holder.nameView.setText(specialty.name);
			holder.idView.setText(specialty.id);
			holder.nameView.setTag(specialty);
		}
		
		return row;
	}
}
