/*
 * Numeric wheel adapter for years in EventsByMonthActivity, covering the range given by the first
 * two ints and drawn at text size 16 in sans-serif. getItem stores the index it was last asked to
 * draw in currentIndex, and initialIndex keeps the third int.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

final class YearWheelAdapter
  extends NumericWheelAdapter
{
  private int currentIndex;
  private int initialIndex;
  
  public YearWheelAdapter(EventsByMonthActivity paramEventsByMonthActivity, Context paramContext, int paramInt1, int paramInt2, int paramInt3)
  {
    super(paramContext, paramInt1, paramInt2);
    this.initialIndex = paramInt3;
    setTextSize(16);
  }
  
  @Override
  public final View getItem(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    this.currentIndex = paramInt;
    return super.getItem(paramInt, paramView, paramViewGroup);
  }
  
  @Override
  protected final void configureTextView(TextView paramTextView)
  {
    super.configureTextView(paramTextView);
    paramTextView.setTypeface(Typeface.SANS_SERIF);
  }
}
