package com.brightcove.mobile.android;

/**
 * Holds no attribute IDs.
 */
public final class R$attr {}
