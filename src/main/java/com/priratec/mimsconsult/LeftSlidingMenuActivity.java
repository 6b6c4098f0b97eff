/*
 * Left sliding menu as a list fragment: onCreateView inflates the list layout, and
 * onActivityCreated, once the list view exists, removes dividers and fills a LeftPanelAdapter with
 * one empty-titled LeftPanelArgs per LeftPanelItem value, so the row count follows that enum.
 */
package com.priratec.mimsconsult;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimsconsult.mims.com.R;

public class LeftSlidingMenuActivity extends ListFragment{
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(new ColorDrawable(android.R.color.transparent));
		getListView().setDividerHeight(0);
		LeftPanelAdapter adapter = new LeftPanelAdapter(this, getActivity());
		LeftPanelArgs args;
		// One placeholder row per menu item
		for(int i=0; i < LeftPanelItem.values().length; i++){
			args = new LeftPanelArgs(this,"");
			adapter.add(args);
		}
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A ListFragment expects this layout to contain a ListView with the id android.R.id.list
		// for getListView to find.
		return inflater.inflate(R.layout.list,null);
	}
	
}
