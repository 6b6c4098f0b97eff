/*
 * Toolbar action shown with the back icon; running it finishes the special report main layout that
 * was passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class SpecialReportBackAction extends IndexedAction {
	private SpecialReportMainLayout layout;
	
	public SpecialReportBackAction(SpecialReportMainLayout layout) {
		super(R.drawable.icon_back);
		this.layout = layout;
	}
	
	@Override public final void execute2 () {
		layout.finish();
	}
}
