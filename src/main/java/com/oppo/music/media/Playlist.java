/*
 * Wraps a queue of file paths as PlaylistItems in the given order; a null array gives an empty
 * list, and get returns null for any index outside it.
 */
package com.oppo.music.media;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
    private final List<PlaylistItem> mItems = new ArrayList<PlaylistItem>();

    public Playlist(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                mItems.add(new PlaylistItem(path));
            }
        }
    }

    public int size() {
        return mItems.size();
    }

    public PlaylistItem get(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }
}
