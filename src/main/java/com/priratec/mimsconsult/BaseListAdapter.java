/*
 * Abstract list adapter that renders a mixed list of News objects and HashMaps. A map holding
 * KEY_HEADER becomes a header row with a select-all checkbox, and every other entry becomes an
 * article row with title, intro and thumbnail. Subclasses supply the section key, which the
 * constructor and every notifyDataSetChanged pass to refresh. The selected article maps are kept
 * in selectedItems; header and row clicks keep it and allSelected in step, then push the selection
 * for the section through CacheHelper.sendSelectedItems. Row checkboxes appear only when the host
 * is BookmarkListView or HistoryListView.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.CoverImage;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseListAdapter extends ListAdapterBase {
	private LayoutInflater inflater;
	public String sectionKey;
	CheckBox headerCheckBox;

	public BaseListAdapter(Activity activity, ArrayList userInfo) {
		this.inflater = null;
		this.sectionKey = "";
		this.activity = activity;
		this.items = userInfo;
		this.selectedItems = new ArrayList();
		this.checkBoxes = new ArrayList();
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getSectionKey runs from this constructor before any subclass constructor body, so an
		// override must not rely on fields that the subclass sets there.
		this.sectionKey = this.getSectionKey();
		this.refresh(this.sectionKey, false);
	}

	protected abstract String getSectionKey();

	public int getCount() {
		Integer.toString(items.size());
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		new StringBuilder("class type: ").append(items.get(position).getClass().getName().toString());
		News news = new News();
		PubNewsViewHolder holder = null;
		int type = 0;

		// Classifies by exact class name: a News is used as is, a HashMap with KEY_HEADER becomes
		// a header row (type 1), and any other HashMap is converted through News.getInstance.
		if(items.get(position).getClass().getName().toString()
				.equals("com.priratec.mimsconsult.domain.pub.News" ) ) {
			news = (News) items.get(position);
			type = 0;
		} else {
			HashMap hashMap = (HashMap) items.get(position);
			if(hashMap.get("KEY_HEADER") != null)
				type = 1;
			else
				news = new News().getInstance((HashMap) items.get(position));
		}

		// One layout serves both row kinds and views are recycled, so each branch below sets the
		// visibility of every widget it uses; a reused view otherwise keeps the state of the row
		// it last showed.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.news_list_item, null);
			holder = new PubNewsViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.ckItem);
			holder.headerText = (TextView) convertView.findViewById(R.id.tvHeader);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.bodyText = (TextView) convertView.findViewById(R.id.body);
			holder.publicationImage = (ImageView) convertView.findViewById(R.id.publication_image);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.imgThumb);
			convertView.setTag(holder);
		} else {
			holder = (PubNewsViewHolder) convertView.getTag();
		}

		if(type != 0) {
			headerCheckBox = holder.checkBox;
			headerCheckBox.setChecked(allSelected);
			headerCheckBox.setVisibility(View.VISIBLE);
			headerCheckBox.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					if (headerCheckBox.isChecked()) {
						for (int x = 0; x < checkBoxes.size(); x++) {
							((CheckBox) checkBoxes.get(x)).setChecked(true);
							allSelected = true;
						}
						selectedItems.clear();
						// Starts at 1 because index 0 is taken to be the header. News entries are
						// stored by their map so they match what row boxes add; one header plus 4
						// articles selects 4.
						for(int i = 1; i < items.size(); i++)
							selectedItems.add(items.get(i) instanceof News ? ((News) items.get(i)).map : items.get(i));
					} else {
						allSelected = false;
						for (int x = 0; x < checkBoxes.size(); x++)
							((CheckBox) checkBoxes.get(x)).setChecked(false);

						selectedItems.clear();
					}
					com.github.clans.fab.CacheHelper.sendSelectedItems(BaseListAdapter.this.activity, BaseListAdapter.this.selectedItems, BaseListAdapter.this.sectionKey);
				}
			});
			holder.headerText.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.GONE);
			holder.publicationImage.setVisibility(View.GONE);
			holder.thumbImage.setVisibility(View.GONE);
			holder.bodyText.setVisibility(View.GONE);
		} else {
			holder.headerText.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.bodyText.setVisibility(View.VISIBLE);
			final News itemNews = news;
			final CheckBox checkBox = holder.checkBox;
			// A view that was the header may be recycled for an article row; dropping the
			// reference stops row clicks from ticking an article box as if it were the header.
			if(headerCheckBox == checkBox)
				headerCheckBox = null;
			// Collects each distinct checkbox bound so far, and the header toggles this set;
			// because views are recycled, it holds one entry per row view rather than one per
			// item.
			if(!checkBoxes.contains(checkBox))
				checkBoxes.add(checkBox);
			if(activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class)) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(selectedItems.contains(itemNews.map));
				checkBox.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View view) {
						if (checkBox.isChecked())
							selectedItems.add(itemNews.map);
						else
							selectedItems.remove(itemNews.map);

						// All articles are selected when the count equals the item count minus the
						// header row: 5 items with 4 ticked sets the header box and allSelected.
						if(selectedItems.size() == -1 + items.size()) {
							if (headerCheckBox != null)
								headerCheckBox.setChecked(true);

							allSelected = true;
						} else {
							if (headerCheckBox != null)
								headerCheckBox.setChecked(false);

							allSelected = false;
						}
						com.github.clans.fab.CacheHelper.sendSelectedItems(BaseListAdapter.this.activity, BaseListAdapter.this.selectedItems, BaseListAdapter.this.sectionKey);
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
			}
			new CacheStore(activity.getApplicationContext(), 
					3);
			if(!news.title.equals(""))
				holder.titleText.setText(news.title);
			else
				holder.titleText.setVisibility(View.GONE);

			// Text over two lines is cut with ContentUtils.ellipsize using the widget's paint and
			// width. getLineCount reads the current layout and is 0 before the first layout, so a
			// first bind may not be shortened.
			if(holder.titleText.getLineCount() > 2) {
				String title = ContentUtils.ellipsize(holder.titleText.getPaint(), 
						holder.titleText.getText().toString(), holder.titleText.getWidth());
				holder.titleText.setText(title);
				holder.titleText.setVisibility(View.VISIBLE);
			}
			if(!news.intro.equals("")) {
				holder.bodyText.setText(Html.fromHtml(news.intro));
			} else {
				holder.bodyText.setVisibility(View.GONE);
			}
			if(holder.bodyText.getLineCount() > 2) {
				String body = ContentUtils.ellipsize(holder.bodyText.getPaint(), holder.bodyText.getText().toString(), 
						holder.bodyText.getWidth());
				holder.bodyText.setText(body);
				holder.bodyText.setVisibility(View.VISIBLE);
			} 
			news.title.startsWith("Clinical experience");
			// Uses the first cover image's square thumbnail when it has a URL and hides the image
			// view when that URL is empty. With no cover images, the news channel's square
			// thumbnail is loaded instead.
			if(news.coverImageItems.size() != 0) {
				if(!((CoverImage)news.coverImageItems.get(0)).squareThumbnailImageUrl.equals("")) {
					new ScaledImageTask(holder.thumbImage, null).execute(
							new String[] { ((CoverImage)news.coverImageItems.get(0)).squareThumbnailImageUrl });
					holder.thumbImage.setVisibility(View.VISIBLE);
				} else {
					holder.thumbImage.setVisibility(View.GONE);
				}
			} else {
				new ScaledImageTask(holder.thumbImage, null).execute(
						new String[] { news.newsChannelTopic.newsChannel.squareThumbnailImageUrl });
				holder.thumbImage.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Reloads the section through refresh before the base class redraws the list, so the redraw
	 * sees current data.
	 */
	public void notifyDataSetChanged() {
		refresh(sectionKey, true);
		super.notifyDataSetChanged();
	}
}
