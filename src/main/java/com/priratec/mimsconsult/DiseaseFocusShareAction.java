package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.DiseaseFocus;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * Toolbar action that shares the URL of the disease focus now on screen.
 */
final class DiseaseFocusShareAction extends IndexedAction {
  private DiseaseFocusDetailActivity activity;

  public DiseaseFocusShareAction(DiseaseFocusDetailActivity activity) {
    super(R.drawable.icon_android_share_white);
    this.activity = activity;
  }

  @Override
  public final void execute2() {
    DiseaseFocus diseaseFocus = (DiseaseFocus) activity.items
        .get(activity.currentPosition);
    // Nothing is shared when the item or its URL is null. currentPosition must be a valid index into
    // items.
    if (diseaseFocus != null && diseaseFocus.url != null) {
      ContentUtils.shareText(this.activity,
          "Take look the news from www.medinfo.example", diseaseFocus.url);
    }
  }
}
