package com.priratec.mimsconsult;

import com.priratec.mimsconsult.services.AmazonResultType;
import com.priratec.mimsconsult.services.VimeoResultType;

// maps result type numbers to the switch cases of the playlist callbacks
final class VideoPlaylistActivity$4
{

    /**
     * Index is result type minus one, value is the case label; a slot left at 0 goes to default.
     * Vimeo type 2 maps to case 2.
     */
    static final int[] amazonCases = new int[AmazonResultType.types().length];
    static final int[] vimeoCases;

    static
    {
        try
        {
            amazonCases[0] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        vimeoCases = new int[VimeoResultType.types().length];
        try
        {
            vimeoCases[0] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            vimeoCases[1] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
    }
}
