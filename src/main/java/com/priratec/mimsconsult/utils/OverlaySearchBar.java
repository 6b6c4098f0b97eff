/*
 * Search bar view that inflates the overlay_search layout into itself and exposes its back button,
 * search button and text input as public fields, so the hosting screen can wire up the listeners.
 */
package com.priratec.mimsconsult.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

public class OverlaySearchBar extends RelativeLayout {

    public ImageView backButton;

    public ImageView searchButton;

    public EditText searchInput;

    public OverlaySearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views become children of this layout, and the
        // returned view is this layout, so the lookups below search its new children.
        View overlaySearchBar = inflater.inflate(R.layout.overlay_search, this, true);
        backButton = (ImageView) overlaySearchBar.findViewById(R.id.btnBackOverlay);
        searchButton = (ImageView) overlaySearchBar.findViewById(R.id.btnSearchOverlay);
        searchInput = (EditText) overlaySearchBar.findViewById(R.id.inputSearchOverlay);
    }
}
