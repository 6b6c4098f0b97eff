/*
 * On click, animates the panel between its collapsed and content heights, in the direction
 * opposite to its current state, over the panel's animation duration.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.view.animation.Animation;

final class PanelToggleListener
  implements View.OnClickListener
{
  private ExpandablePanel panel;
  
  private PanelToggleListener(ExpandablePanel paramExpandablePanel)
  {
    this.panel = paramExpandablePanel;
  }

  PanelToggleListener(ExpandablePanel paramExpandablePanel, byte paramByte)
  {
    this(paramExpandablePanel);
  }
  
  @Override
  public final void onClick(View paramView)
  {
    Object localObject;
    if (this.panel.expanded) {
      localObject = new PanelSlideAnimation(this.panel, this.panel.contentHeight, this.panel.collapsedHeight);
    } else {
      localObject = new PanelSlideAnimation(this.panel, this.panel.collapsedHeight, this.panel.contentHeight);
    }
    ((Animation)localObject).setDuration(this.panel.animationDuration);
    this.panel.content.startAnimation((Animation)localObject);
    // The flag flips as soon as the animation starts, so a second tap during the animation
    // reverses from the full end height rather than the current one.
    this.panel.expanded = !this.panel.expanded;
  }
}
