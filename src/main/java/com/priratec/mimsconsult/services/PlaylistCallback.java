/*
 * Receives a playlist response map along with an integer task id chosen by the sender.
 */
package com.priratec.mimsconsult.services;

import java.util.HashMap;

public interface PlaylistCallback {
    void onPlaylistLoaded(HashMap data, int taskId);
}
