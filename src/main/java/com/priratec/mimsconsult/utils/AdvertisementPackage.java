/*
 * Serializable holder for an advertisement package's items, links, display order, version and
 * enabled flag.
 */
package com.priratec.mimsconsult.utils;

import java.io.Serializable;
import java.util.ArrayList;

public final class AdvertisementPackage implements Serializable {
    public ArrayList items;
    public int order;
    public boolean enabled;
    public ArrayList links;
    public int version;
}
