/*
 * Orders playlist section names alphabetically, ignoring case; the adapter passed to the
 * constructor is not kept, and each compared object must be a String.
 */
package com.priratec.mimsconsult;

import java.util.Comparator;

/**
 * 
 * Sort channel names alphabetically
 * 
 */
final class PlaylistNameComparator implements Comparator
{
    PlaylistNameComparator(VideoPlaylistAdapter videoPlaylistAdapter)
    {
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
	return ((String) o1).compareToIgnoreCase((String) o2);
    }
}
