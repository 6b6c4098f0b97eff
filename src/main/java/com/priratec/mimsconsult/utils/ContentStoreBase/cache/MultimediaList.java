package com.priratec.mimsconsult.utils.ContentStoreBase.cache;

/**
 * The cached multimedia channel list: its items are special reports.
 */
public class MultimediaList extends CacheEntry2 {
}
