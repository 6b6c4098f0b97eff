package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * Back action that closes the email screen.
 */
final class BackButtonAction extends IndexedAction {
  /** The activity. */
  private EmailActivity activity;

  /**
   * Shows icon_back and keeps the screen that execute2 will finish.
   */
  public BackButtonAction(EmailActivity activity) {
    super(R.drawable.icon_back);
    this.activity = activity;
  }

  @Override
  public final void execute2() {
    activity.finish();
  }
}
