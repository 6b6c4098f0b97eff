/*
 * Toolbar action shown with the back icon; running it finishes the video list activity that was
 * passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class VideoListBackAction extends IndexedAction {
	private VideoListActivity activity;
	
	public VideoListBackAction(VideoListActivity activity) {
		super(R.drawable.icon_back);
		this.activity = activity;
	}
	
	@Override
	public final void execute2() {
		activity.finish();
	}
}
