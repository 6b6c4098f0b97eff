/*
 * Toolbar action shown with the back icon; running it finishes the brand detail activity that was
 * passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class ResourceBrandBackAction extends IndexedAction {
	private PubResourceBrandDetailActivity activity;
	
	public ResourceBrandBackAction(PubResourceBrandDetailActivity activity) {
		super(R.drawable.icon_back);
		this.activity = activity;
	}
	
	@Override public final void execute2 () {
		activity.finish();
	}
}
