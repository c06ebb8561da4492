/*
 * Loads the LRC file named by the music info and hands the parsed container, or null, to a
 * listener. While music plays it also polls the position every 200 ms, so the listener can move
 * the current line. init and setLyricInfoUpdateListener must come first; before them, updateTrack
 * reads nothing and the refresh stops at once. recycle stops polling and clears every reference.
 * Polling runs on the main looper.
 */
package com.oppo.widget.musicpage.lyric;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oppo.widget.musicpage.MusicManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/** Loads the current track's lyric and keeps the lyric view in time with the music. */
public class LyricLoader {
    private static final String TAG = "LyricLoader";
    private static final int REFRESH_INTERVAL = 200;

    public interface LyricInfoUpdateListener {
        void onReset();

        boolean onParserLyricOver(LyricContainer lyricContainer);

        int onLyricUpdateIndex(long currentTime);
    }

    private Context mContext;
    private MusicManager.MusicInfo mMusicInfo;
    private LyricInfoUpdateListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            // Ends the chain silently before init or after recycle().
            if (mListener == null || mMusicInfo == null) {
                return;
            }
            mListener.onLyricUpdateIndex(mMusicInfo.getMostNewPosition());
            // Reschedules only while playing, so a paused track gets one last update and polling
            // stops until refreshLyric is called again.
            if (mMusicInfo.isPlaying()) {
                mHandler.postDelayed(this, REFRESH_INTERVAL);
            }
        }
    };

    public void init(Context context, MusicManager.MusicInfo musicInfo) {
        mContext = context;
        mMusicInfo = musicInfo;
    }

    public void setLyricInfoUpdateListener(LyricInfoUpdateListener listener) {
        mListener = listener;
    }

    public void updateTrack() {
        String path = mMusicInfo != null ? mMusicInfo.getLyricPath() : null;
        LyricContainer lyricContainer = null;
        // Read as UTF-8; a missing file, a parse without timed lines, or an IOException all end in
        // onParserLyricOver(null).
        if (path != null && new File(path).isFile()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
                LyricContainer container = new LyricContainer(mContext, reader);
                // A file without a single timed line counts as no lyric.
                lyricContainer = container.isLyricLoaded() ? container : null;
            } catch (IOException e) {
                MyLog.e(TAG, "updateTrack " + path, e);
            }
        }
        if (mListener != null) {
            mListener.onParserLyricOver(lyricContainer);
        }
    }

    public void reset() {
        if (mListener != null) {
            mListener.onReset();
        }
    }

    public void refreshLyric() {
        // Removing first keeps one chain of posts when called repeatedly; the update then runs at
        // once on the caller's thread.
        mHandler.removeCallbacks(mRefreshRunnable);
        mRefreshRunnable.run();
    }

    public void stopFreshLyric() {
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    public void recycle() {
        stopFreshLyric();
        mListener = null;
        mMusicInfo = null;
        mContext = null;
    }
}
