package com.priratec.mimsconsult.utils.ContentStoreBase.cache;

/**
 * A cached conference list: its items are conferences.
 */
public class CacheEntry extends CacheEntry2 {
}
