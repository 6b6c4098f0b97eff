/*
 * Toolbar action shown with the back icon; running it finishes the resource main layout that was
 * passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class ResourceMainBackAction extends IndexedAction {
	private PubResourceMainLayout layout;
	
	public ResourceMainBackAction(PubResourceMainLayout layout) {
		super(R.drawable.icon_back);
		this.layout = layout;
	}
	
	@Override public final void execute2 () {
		layout.finish();
	}
}
