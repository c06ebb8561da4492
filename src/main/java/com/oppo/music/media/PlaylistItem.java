/*
 * Holds one queued track's file path, which may be null.
 */
package com.oppo.music.media;

public class PlaylistItem {
    private final String mPath;

    public PlaylistItem(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
