/*
 * Builds a title bar in code: a home button at the left that stays hidden until an action is bound
 * to it, a single-line title in the middle, and a row of action buttons at the right, all 48dp
 * tall. Each action button is tagged with its IndexedAction, and that tag is how removeAction
 * finds it again. On a tap a button runs the action's execute() and, for icon buttons, redraws its
 * icon from getPosition(), which is read as a drawable resource id. The search and bookmark
 * setters each remove their previous action before adding the new one.
 */
package com.priratec.mimsconsult.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The custom title bar: a home (back) button on the left, the title, and a row of action buttons
 * on the right. Each button runs its IndexedAction's execute() and then shows the action's current
 * icon, since an action may swap its icon with setPosition.
 */
public class ActionBar extends RelativeLayout {

	private final ImageButton homeButton;
	private final TextView titleView;
	private final LinearLayout actionsLayout;
	/**
	 * Kept in step with the buttons in actionsLayout: addAction appends to both, and removeAction
	 * drops from both.
	 */
	private final ArrayList<IndexedAction> actions = new ArrayList<IndexedAction>();
	private IndexedAction searchAction;
	private IndexedAction bookmarkAction;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0, 77, 128));
		// This is 48dp in pixels; at the xhdpi density of 2 it is 96. It sets the bar's minimum
		// height, the home button's square and the height of the actions row.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setMinimumHeight(size);

		homeButton = new ImageButton(context);
		// Generated ids give the title's RIGHT_OF and LEFT_OF rules something to point at, so the
		// title fills the space between the two sides.
		homeButton.setId(generateViewId());
		// Stays out of the layout until setHomeAction binds an action and shows it.
		homeButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(size, size);
		homeParams.addRule(ALIGN_PARENT_LEFT);
		homeParams.addRule(CENTER_VERTICAL);
		addView(homeButton, homeParams);

		actionsLayout = new LinearLayout(context);
		actionsLayout.setId(generateViewId());
		RelativeLayout.LayoutParams actionsParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, size);
		actionsParams.addRule(ALIGN_PARENT_RIGHT);
		actionsParams.addRule(CENTER_VERTICAL);
		addView(actionsLayout, actionsParams);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, size);
		titleParams.addRule(RIGHT_OF, homeButton.getId());
		titleParams.addRule(LEFT_OF, actionsLayout.getId());
		// A quarter of the button size, for example 24 pixels when size is 96, keeps the text
		// clear of the home button.
		titleParams.leftMargin = size / 4;
		addView(titleView, titleParams);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setHomeAction(final IndexedAction action) {
		bind(homeButton, action);
		homeButton.setVisibility(View.VISIBLE);
	}

	public void addAction(IndexedAction action) {
		addAction(action, null);
	}

	/**
	 * A label makes a text button instead of an icon button.
	 */
	public void addAction(IndexedAction action, String label) {
		actions.add(action);
		View button;
		// A text button gets a listener with no image button, so a tap runs the action but never
		// redraws an icon.
		if (label != null) {
			Button textButton = new Button(getContext());
			textButton.setText(label);
			textButton.setOnClickListener(clickListener(action, null));
			button = textButton;
		} else {
			ImageButton imageButton = new ImageButton(getContext());
			bind(imageButton, action);
			button = imageButton;
		}
		// removeAction looks the button up by this tag with findViewWithTag, which compares tags
		// with equals.
		button.setTag(action);
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		// A text button is as wide as its label, and an icon button is a square of the same 48dp
		// size.
		actionsLayout.addView(button, new LinearLayout.LayoutParams(
				label != null ? LayoutParams.WRAP_CONTENT : size, size));
	}

	public void addListener(IndexedAction action) {
		addAction(action);
	}

	public void setBarAction(IndexedAction action) {
		addAction(action);
	}

	/**
	 * The search button keeps one slot: a new search action replaces the old one.
	 */
	public void setSearchAction(IndexedAction action) {
		if (searchAction != null) {
			removeAction(searchAction);
		}
		searchAction = action;
		addAction(action);
	}

	public void setBookmarkAction(IndexedAction action) {
		if (bookmarkAction != null) {
			removeAction(bookmarkAction);
		}
		bookmarkAction = action;
		addAction(action);
	}

	public void removeAction(IndexedAction action) {
		// Both List.remove and findViewWithTag act on the first match only, so an action added
		// twice keeps one of its two buttons.
		actions.remove(action);
		View button = actionsLayout.findViewWithTag(action);
		if (button != null) {
			actionsLayout.removeView(button);
		}
	}

	private void bind(ImageButton button, IndexedAction action) {
		showIcon(button, action);
		button.setOnClickListener(clickListener(action, button));
	}

	private void showIcon(ImageButton button, IndexedAction action) {
		// The position is used as a drawable resource id. Its entry name becomes the content
		// description, such as ic_action_action_search for R.drawable.ic_action_action_search.
		button.setImageResource(action.getPosition());
		button.setContentDescription(getResources().getResourceEntryName(action.getPosition()));
	}

	private OnClickListener clickListener(final IndexedAction action, final ImageButton button) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is redrawn after execute() because the action may change its position
				// there; the monograph bookmark switches between icon_bookmark_disable_white and
				// icon_bookmark_enable this way.
				action.execute();
				if (button != null) {
					showIcon(button, action);
				}
			}
		};
	}
}
