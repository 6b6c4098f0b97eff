/*
 * Adapts a list of HashMap references to reusable rows. A null list is swapped for an empty one,
 * so the count is then 0. getView inflates a row only when none is recycled, and it keeps the
 * row's two text views in a holder stored as the view's tag. Every element must be a HashMap, or
 * the cast in getView throws.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the guideline references of a disease: each reference's title, and its source below
 * it (hidden when the reference has none).
 */
public final class GuidelineReferenceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList references;

	public GuidelineReferenceAdapter(GuidelineReferenceActivity activity, ArrayList references) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null list, getCount returns 0 instead of throwing.
		this.references = references != null ? references : new ArrayList();
	}

	public int getCount() {
		return references.size();
	}

	public Object getItem(int position) {
		return references.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GuidelineViewHolder holder;
		// A recycled row already carries its holder in the tag, which saves looking up its views
		// again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guideline_reference_row, null);
			holder = new GuidelineViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.sub_title);
			convertView.setTag(holder);
		} else {
			holder = (GuidelineViewHolder) convertView.getTag();
		}
		HashMap reference = (HashMap) references.get(position);
		Object title = reference.get("title");
		Object source = reference.get("source");
		// A missing title shows as empty text rather than "null".
		holder.titleView.setText(title != null ? title.toString() : "");
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier reference without a source. An empty source counts as none.
		if (source != null && !source.toString().equals("")) {
			holder.subtitleView.setText(source.toString());
			holder.subtitleView.setVisibility(View.VISIBLE);
		} else {
			holder.subtitleView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
