/*
 * Adapter for a news section list that mixes News objects and HashMaps. A map with KEY_HEADER
 * becomes a header row with a select-all checkbox; every other entry becomes an article row with
 * bookmark star, title, intro and thumbnail. The section picks the key used for refresh and for
 * every CacheHelper call. Selection lives in selectedItems, allChecked and the boxes in
 * checkBoxes5, which header and row clicks keep in step before sending the selection through
 * sendSelectedItems. Star clicks save or delete the article in CacheStore for the section and
 * notify both bookmark and history listeners.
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

public final class NewsListAdapter2 extends ListAdapterBase {
	private LayoutInflater inflater;
	public ResourceType section;
	public String sectionKey;
	ArrayList checkBoxes5;
	CheckBox headerCheckBox;
	boolean allChecked;

	public NewsListAdapter2(Activity activity, ArrayList userInfo, ResourceType section) {
		this.inflater = null;
		this.sectionKey = "";
		this.activity = activity;
		this.items = userInfo;
		this.selectedItems = new ArrayList();
		this.checkBoxes5 = new ArrayList();
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.section = section;
		// Any section other than NEWS_CME is treated as industry highlights.
		this.sectionKey = this.section == ResourceType.NEWS_CME ? "KEY_NEWS" : "KEY_INDUSTRY_HIGHLIGHT";
		this.refresh(this.sectionKey, false);
	}

	public final int getCount() {
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(final int position, View convertView, ViewGroup parent) {
		StringBuilder userInfoBuilder = new StringBuilder();
		userInfoBuilder.append("classs type: ");
		userInfoBuilder.append(items.get(position).getClass().getName().toString());
		News news = new News();
		NewsViewHolder holder = null;
		int type = 0;
		
		// Exact class-name test: a News is used directly, a HashMap with KEY_HEADER becomes a
		// header row (type 1), and any other HashMap is converted through News.getInstance.
		if(items.get(position).getClass().getName().toString().
				equals("com.priratec.mimsconsult.domain.pub.News" ) ) {
			news = ((News) items.get(position));
			type = 0;
		} else {
			HashMap hashMap = (HashMap) items.get(position);
			
			if(hashMap.get("KEY_HEADER") != null)
				type = 1;
			else
				news = new News().getInstance((HashMap) items.get(position));
		}
		
		// One layout serves header and article rows and views are recycled, so each branch sets
		// the visibility of every widget it uses; a reused view otherwise keeps the previous row's
		// state.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.news_list_item, null);
			holder = new NewsViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.ckItem);
			holder.headerText = (TextView) convertView.findViewById(R.id.tvHeader);
			holder.bookmarkStar = (ImageView) convertView.findViewById(R.id.bookmark_star);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.bodyText = (TextView) convertView.findViewById(R.id.body);
			holder.publicationImage = (ImageView) convertView.findViewById(R.id.publication_image);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.imgThumb);
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		
		if(type != 0) {
			headerCheckBox = holder.checkBox;
			headerCheckBox.setChecked(allChecked);
			headerCheckBox.setVisibility(View.VISIBLE);
			headerCheckBox.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					if(headerCheckBox.isChecked()) {
						for(int x = 0; x < checkBoxes5.size(); x++) {
							((CheckBox)checkBoxes5.get(x)).setChecked(true);
							allChecked = true;
						}
						
						selectedItems.clear();
						// Index 0 is taken to be the header, so every other item is selected,
						// stored as a map to match what row boxes add; one header plus 6 articles
						// gives 6.
						for(int i = 1; i < items.size(); i++)
							selectedItems.add(items.get(i) instanceof News ? ((News) items.get(i)).map : items.get(i));
					} else {
						allChecked = false;
						for(int x = 0; x < checkBoxes5.size(); x++)
							((CheckBox)checkBoxes5.get(x)).setChecked(false);

						selectedItems.clear();
					}
					com.github.clans.fab.CacheHelper.sendSelectedItems(NewsListAdapter2.this.activity, NewsListAdapter2.this.selectedItems, NewsListAdapter2.this.sectionKey);
				}
			});
			holder.headerText.setVisibility(View.VISIBLE);
			holder.bookmarkStar.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.GONE);
			holder.publicationImage.setVisibility(View.GONE);
			holder.thumbImage.setVisibility(View.GONE);
			holder.bodyText.setVisibility(View.GONE);
		} else {			
			holder.headerText.setVisibility(View.GONE);
			holder.bookmarkStar.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.bodyText.setVisibility(View.VISIBLE);
			final News itemNews = news;
			final CheckBox checkBox = holder.checkBox;
			// A recycled header view now showing an article must stop acting as the header, or row
			// clicks would tick this article's box.
			if(headerCheckBox == checkBox)
				headerCheckBox = null;
			// Holds each distinct checkbox bound so far, which the header toggles; because views
			// are recycled, it has one entry per row view rather than per item.
			if(!checkBoxes5.contains(checkBox))
				checkBoxes5.add(checkBox);
			
			if(activity.getClass().equals(BookmarkListView.class) || activity.getClass().equals(HistoryListView.class) ) {
				checkBox.setVisibility(View.VISIBLE);
				// Restored from selectedItems because a recycled box may carry another row's
				// checked state.
				checkBox.setChecked(selectedItems.contains(itemNews.map));
				checkBox.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View view) {
						if(checkBox.isChecked())
							selectedItems.add(itemNews.map);
						else
							selectedItems.remove(itemNews.map);
						
						// Full selection means the count equals the item count minus the header
						// row; 7 items with 6 ticked checks the header box.
						if(selectedItems.size() == -1 + items.size()) {
							if(headerCheckBox != null)
								headerCheckBox.setChecked(true);
							
							allChecked = true;
						} else {
							if(headerCheckBox != null)
								headerCheckBox.setChecked(false);
							
							allChecked = false;
						}
						com.github.clans.fab.CacheHelper.sendSelectedItems(NewsListAdapter2.this.activity, NewsListAdapter2.this.selectedItems, NewsListAdapter2.this.sectionKey);
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
				
			}
			
			final ImageView bookmarkStar = holder.bookmarkStar;
			final CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 
					3);
			// The star reflects whether CacheStore already holds the article for this section:
			// enabled icon and visible when saved, hidden otherwise. An article without a title
			// skips this step, so its star keeps the previous image.
			if(!news.title.equals("")) {
				if(cacheStore.hasNewsItem(news.id, section)) {
					bookmarkStar.setImageResource(R.drawable.icon_bookmark_enable);
					bookmarkStar.setVisibility(View.VISIBLE);
				} else {
					bookmarkStar.setImageResource(R.drawable.icon_bookmark_disable);
					bookmarkStar.setVisibility(View.GONE);
				}
				holder.titleText.setText(news.title);
			} else {
				holder.titleText.setVisibility(View.GONE);
			}
			
			// Text over two lines is cut by ContentUtils.ellipsize using the widget's paint and
			// width. getLineCount is 0 before the first layout, so a first bind may not be
			// shortened.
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
			
			if(holder.bodyText.getLineCount() > 2 ) {
				String body = ContentUtils.ellipsize(holder.bodyText.getPaint(),
						holder.bodyText.getText().toString(), holder.bodyText.getWidth());
				holder.bodyText.setText(body);
				holder.bodyText.setVisibility(View.VISIBLE);
			}
			
			news.title.startsWith("Clinical experience");
			// An empty cover URL keeps the thumbnail visible without loading a new image, while an
			// article with no cover images hides it.
			if(news.coverImageItems.size() != 0) {
				if(!((CoverImage) news.coverImageItems.get(0)).squareThumbnailImageUrl.equals("")) {
					new ScaledImageTask(holder.thumbImage, null).execute(
							new String[] { ((CoverImage)news.coverImageItems.get(0)).squareThumbnailImageUrl });
					holder.thumbImage.setVisibility(View.VISIBLE);
				} else {
					holder.thumbImage.setVisibility(View.VISIBLE);
				}
			} else {
				holder.thumbImage.setVisibility(View.GONE);
			}
			
			// On the bookmark and history screens the star stays visible even for unsaved
			// articles, overriding the hiding above.
			if(activity.getClass().equals(BookmarkListView.class) || 
					activity.getClass().equals(HistoryListView.class) ) {
				bookmarkStar.setVisibility(View.VISIBLE);
			}
			
			bookmarkStar.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					// Toggles on the stored state rather than the icon. Removing a bookmark on the
					// bookmark screen also drops the row's map and checkbox before
					// notifyDataSetChanged reloads the section.
					if(cacheStore.hasNewsItem(itemNews.id, section)) {
						cacheStore.deleteNewsItem(itemNews.map, section);
						bookmarkStar.setImageResource(R.drawable.icon_bookmark_disable);
						if(activity.getClass().equals(BookmarkListView.class) ) {
							items.remove(itemNews.map);
							checkBoxes5.remove(checkBox);
						}
						notifyDataSetChanged();
						// Each change notifies both bookmark and history listeners under the
						// section key.
						if(section == ResourceType.NEWS_CME) {
							com.github.clans.fab.CacheHelper.notifyBookmarksChanged(activity, "KEY_NEWS");
							com.github.clans.fab.CacheHelper.notifyHistoryChanged(activity, "KEY_NEWS");
						} else {
							com.github.clans.fab.CacheHelper.notifyBookmarksChanged(activity,"KEY_INDUSTRY_HIGHLIGHT");
							com.github.clans.fab.CacheHelper.notifyHistoryChanged(activity,"KEY_INDUSTRY_HIGHLIGHT");
						}
					} else {
						cacheStore.saveNewsItem(itemNews.map, section);
						bookmarkStar.setImageResource(R.drawable.icon_bookmark_enable);
						if(section == ResourceType.NEWS_CME) {
							com.github.clans.fab.CacheHelper.notifyBookmarksChanged(activity,"KEY_NEWS");
							com.github.clans.fab.CacheHelper.notifyHistoryChanged(activity,"KEY_NEWS");
						} else {
							com.github.clans.fab.CacheHelper.notifyBookmarksChanged(activity,"KEY_INDUSTRY_HIGHLIGHT");
							com.github.clans.fab.CacheHelper.notifyHistoryChanged(activity,"KEY_INDUSTRY_HIGHLIGHT");
						}
					}
				}
			});
		}
		return convertView;
	}

	public final void notifyDataSetChanged() {
		refresh(sectionKey, true);
		super.notifyDataSetChanged();
	}
}
