/*
 * Back toolbar action for the disease focus detail screen: it shows the back icon and finishes the
 * activity when executed.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class DiseaseFocusBackAction extends IndexedAction {
  private DiseaseFocusDetailActivity activity;

  public DiseaseFocusBackAction(DiseaseFocusDetailActivity activity) {
    super(R.drawable.icon_back);
    this.activity = activity;
  }

  @Override
  public final void execute2() {
    activity.finish();
  }
}
