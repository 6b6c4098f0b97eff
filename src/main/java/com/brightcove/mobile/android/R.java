package com.brightcove.mobile.android;

public final class R {
}
