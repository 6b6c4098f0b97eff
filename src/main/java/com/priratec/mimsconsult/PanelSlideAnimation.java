/*
 * Animates an ExpandablePanel's content height linearly from a start height to an end height by
 * rewriting the content's layout params on each frame.
 */
package com.priratec.mimsconsult;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class PanelSlideAnimation
  extends Animation
{
  private final int heightDelta;
  private final int startHeight;
  private ExpandablePanel panel;
  
  public PanelSlideAnimation(ExpandablePanel paramExpandablePanel, int paramInt1, int paramInt2)
  {
    this.panel = paramExpandablePanel;
    this.startHeight = paramInt1;
    this.heightDelta = (paramInt2 - paramInt1);
  }
  
  @Override
  protected final void applyTransformation(float paramFloat, Transformation paramTransformation)
  {
    ViewGroup.LayoutParams localLayoutParams = this.panel.content.getLayoutParams();
    // Example: from 40 to 200 at time 0.5 gives 40 + 160 × 0.5 = 120; the int cast drops any
    // fraction.
    localLayoutParams.height = ((int)(this.startHeight + this.heightDelta * paramFloat));
    this.panel.content.setLayoutParams(localLayoutParams);
  }
  
  @Override
  public final boolean willChangeBounds()
  {
    // Reporting that bounds change tells the framework the view's size changes while the animation
    // runs.
    return true;
  }
}
