/*
 * Wheel adapter over month name strings for EventsByMonthActivity, drawn at text size 16 in the
 * sans-serif typeface. getItem records the index it was last asked to draw in currentIndex before
 * delegating. initialIndex keeps the starting index the caller passed.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

final class MonthWheelAdapter
  extends ArrayWheelAdapter
{
  private int currentIndex;
  private int initialIndex;
  
  public MonthWheelAdapter(EventsByMonthActivity paramEventsByMonthActivity, Context paramContext, String[] paramArrayOfString, int paramInt)
  {
    super(paramContext, paramArrayOfString);
    this.initialIndex = paramInt;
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
