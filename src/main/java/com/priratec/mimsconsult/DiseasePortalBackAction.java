/*
 * Back toolbar action for the disease portal screen: it shows the back icon and finishes the
 * activity when executed.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class DiseasePortalBackAction extends IndexedAction {
  private DiseasePortalActivity activity;

  public DiseasePortalBackAction(DiseasePortalActivity activity) {
    super(R.drawable.icon_back);
    this.activity = activity;
  }

  @Override
  public final void execute2() {
    this.activity.finish();
  }
}
