package com.brightcove.mobile.mediaapi.model;

import java.util.List;

/**
 * One page of results plus paging totals; the list holds Video or Playlist objects and is stored
 * as given, not copied.
 */
public class ItemCollection {

	/** Parsed object, e.g. list of Video or Playlist objects */
	private List mItems;

	/** Total number of items */
	private Long mTotalCount;

	/** Page number */
	private Integer mPageNumber;

	/** Page size */
	private Integer mPageSize;

	public ItemCollection(List pItems, Long pTotalCount, Integer pPageNumber,
			Integer pPageSize) {
		mItems = pItems;
		mTotalCount = pTotalCount;
		mPageNumber = pPageNumber;
		mPageSize = pPageSize;
	}

	/** Parsed object, e.g. list of Video objects */
	public List getItems() {
		return (mItems);
	}

	/** Page number */
	public Integer getPageNumber() {
		return (mPageNumber);
	}

	/** Page size */
	public Integer getPageSize() {
		return (mPageSize);
	}

	/** Total number of items */
	public Long getTotalCount() {
		return (mTotalCount);
	}

	/** Parsed object, e.g. list of Video objects */
	public void setItems(List pItems) {
		mItems = pItems;
	}

	/** Page number */
	public void setPageNumber(Integer pPageNumber) {
		mPageNumber = pPageNumber;
	}

	/** Page size */
	public void setPageSize(Integer pPageSize) {
		mPageSize = pPageSize;
	}

	/** Total number of items */
	public void setTotalCount(Long pTotalCount) {
		mTotalCount = pTotalCount;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[com.brightcove.mobile.mediaapi.model.ItemCollection (");
		sb.append("\n\t");
		sb.append("totalCount:");
		sb.append(this.mTotalCount);
		sb.append("\n\t");
		sb.append("pageNumber:");
		sb.append(this.mPageNumber);
		sb.append("\n\t");
		sb.append("pageSize:");
		sb.append(this.mPageSize);
		sb.append("\n\t");
		sb.append("items:");
		// Prints "null" and "empty" differently so a missing list can be told apart from a page
		// with no items.
		if (this.mItems == null) {
			sb.append("null");
		} else if (this.mItems.size() == 0) {
			sb.append("empty");
		} else {
			// Each item goes on its own line in the item's own toString format.
			for (Object oItem : this.mItems) {
				sb.append(oItem.toString());
				sb.append("\n");
			}
		}
		sb.append(")");
		return (sb.toString());
	}
}
