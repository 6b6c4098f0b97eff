/*
 * Takes a menu activity and a tag but keeps neither, so it holds no state.
 */
package com.priratec.mimsconsult;

final class LeftPanelArgs {
    public LeftPanelArgs(LeftSlidingMenuActivity activity, String tag) {
    }
}
