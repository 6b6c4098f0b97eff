/*
 * Toolbar action shown with the back icon; running it finishes the QR scanner activity that was
 * passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class QrScannerBackAction extends IndexedAction {
	private QR_ScannerActivity activity;
	
	public QrScannerBackAction(QR_ScannerActivity activity) {
		super(R.drawable.icon_back);
		this.activity = activity;
	}
	
	@Override
	public final void execute2() {
		activity.finish();
	}
}
